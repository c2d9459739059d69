/*
 * Supplies the fixed documentation sentence for the issue comments count and ignores the passed
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueCommentsCountDoc : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String = "A number of comments in the issue."
}
