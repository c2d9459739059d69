/*
 * Returns fixed text describing a tag's issues collection; the builder argument is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTagIssuesDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "The collection of issues that this tag is added to."
  }
}
