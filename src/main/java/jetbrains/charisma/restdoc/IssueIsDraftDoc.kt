/*
 * Yields constant text describing the two values of Issue.isDraft; the builder parameter goes
 * unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueIsDraftDoc : (GapDocStringBuilder) -> String {
    override fun invoke(it: GapDocStringBuilder): String = "true if issue is a draft, false if it was already reported."
}
