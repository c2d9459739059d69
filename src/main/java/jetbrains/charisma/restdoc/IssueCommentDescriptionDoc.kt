/*
 * Receiver-scoped lambda returning fixed text describing the comment entity, ignoring the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueCommentDescriptionDoc: GapDocStringBuilder.() -> Any = { "Represents an existing issue comment." }
