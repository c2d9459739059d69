/*
 * Receiver-scoped lambda returning fixed text for the deleted flag; the string embeds HTML code
 * tags.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueCommentDeletedDoc: GapDocStringBuilder.() -> Any = { "When <code>true</code>, the comment is considered to be deleted, otherwise false." }
