/*
 * Returns fixed text describing the resource that lists a tag's issues; the builder argument is
 * unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTagIssuesResourceDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "This resource lets you get a list of issues that the specific tag is added to."
  }
}
