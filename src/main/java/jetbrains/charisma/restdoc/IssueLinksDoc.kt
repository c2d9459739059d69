/*
 * Returns a fixed description of issue links with example link names and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueLinksDoc : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String = "Issue links (for example, `relates to`, `parent for`, and so on)."
}
