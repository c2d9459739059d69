/*
 * Receiver-scoped lambda returning fixed description text for the owning issue, ignoring the
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueCommentIssueDoc: GapDocStringBuilder.() -> Any = { "The issue the comment belongs to." }
