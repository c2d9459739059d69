/*
 * Holds two descriptions of a comment's text field, and only the public one can be reached from
 * outside this file.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val issueCommentTextDoc: GapDocStringBuilder.() -> Any = {
    "The comment text as it is shown in UI after processing with wiki/markdown (including HTML markup)."
}

val IssueCommentTextDoc: GapDocStringBuilder.() -> Any = { "The text of the comment." }
