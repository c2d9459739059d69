/*
 * Receiver-scoped lambda returning fixed description text for the update timestamp, ignoring the
 * builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueCommentUpdatedDoc: GapDocStringBuilder.() -> Any = { "Time the comment was last updated as a timestamp." }
