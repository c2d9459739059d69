/*
 * Receiver-scoped lambda returning fixed description text for comment attachments, ignoring the
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueCommentAttachmentsDoc: GapDocStringBuilder.() -> Any = { "The list of attachments that are attached to the comment." }
