/*
 * Supplies a fixed description of the issue's comments list; the builder argument is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueCommentsDoc : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String = "A list of comments for the issue."
}
