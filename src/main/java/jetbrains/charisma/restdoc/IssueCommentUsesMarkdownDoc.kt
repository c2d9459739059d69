/*
 * Receiver-scoped lambda returning fixed text about the markup flag, ignoring the builder; values
 * are quoted with backticks, not HTML tags.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IssueCommentUsesMarkdownDoc: GapDocStringBuilder.() -> Any = { "When `true`, the comment text is parsed as Markdown. When `false`, the comment text is parsed as YouTrack Wiki. Changing this value does not transform the markup from one syntax to another." }
