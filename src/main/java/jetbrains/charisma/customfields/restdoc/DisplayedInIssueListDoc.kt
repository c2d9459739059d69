/*
 * Returns fixed description text, with HTML code markup, for the issue-list visibility flag and
 * does not use the given builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DisplayedInIssueListDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "If <code>true</code>, the field is visible in the Issues list by default."
}
