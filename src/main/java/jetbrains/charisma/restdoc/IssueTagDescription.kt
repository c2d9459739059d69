/*
 * Returns a fixed one-sentence description of the tag type and ignores its builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTagDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "Represents an issue tag."
  }
}
