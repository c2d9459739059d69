package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The receiver goes unused; this returns the fixed text for the text field.
 */
val IssueCommentTextDoc: GapDocStringBuilder.() -> Any = { "The text of the comment." }
