/*
 * Receiver-scoped lambda returning fixed description text for the comment author, ignoring the
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueCommentAuthorDoc: GapDocStringBuilder.() -> Any = { "The user who created the comment." }
