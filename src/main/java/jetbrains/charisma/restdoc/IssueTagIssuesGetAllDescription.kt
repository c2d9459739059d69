/*
 * Returns fixed text for the operation that lists a tag's issues and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTagIssuesGetAllDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "Get all issues that the specific tag is added to."
  }
}
