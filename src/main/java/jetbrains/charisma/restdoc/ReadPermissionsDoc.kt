/*
 * Returns fixed permission text, which GetProfileMethod attaches as its permissions note; the
 * builder is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadPermissionsDoc: (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Requires Read Self to read own profile and Read User Full to read profile of another user."
}
