/*
 * Returns the fixed description of the notification-settings read method; the builder argument is
 * ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object BetaGetDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Get notification settings of the specific user profile."
}
