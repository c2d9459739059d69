/*
 * Returns fixed HTML-marked text saying the tag is removed from an issue once it is resolved.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTagUntagOnResolveDescription : Function1<GapDocStringBuilder, String> {
  override fun invoke(p1: GapDocStringBuilder): String {
    return "If <code>true</code>, this tag will be automatically removed from an issue when the issue is resolved."
  }
}
