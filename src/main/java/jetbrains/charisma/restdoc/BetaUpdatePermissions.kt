/*
 * Returns fixed permissions text for the update method, distinguishing one's own profile from
 * another user's; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object BetaUpdatePermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Requires Update Self to update own profile and Update User to update profile of another user."
}
