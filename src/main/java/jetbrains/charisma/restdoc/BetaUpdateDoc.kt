/*
 * Returns the fixed description text for the update method; the builder argument is not used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object BetaUpdateDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Change notification settings in the specific user profile."
}
