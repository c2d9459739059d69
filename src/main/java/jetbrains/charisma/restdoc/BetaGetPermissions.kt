/*
 * Returns fixed permissions text for the read method, distinguishing one's own profile from
 * another user's; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object BetaGetPermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Requires Read Self to read own profile and Read User Full to read profile of another user."
}
