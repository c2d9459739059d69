/*
 * Receiver-scoped lambda returning fixed description text for comment visibility settings,
 * ignoring the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueCommentVisibilityDoc: GapDocStringBuilder.() -> Any = { "Visibility settings of the comment. They define who is allowed to see the comment." }
