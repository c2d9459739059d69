/*
 * Provides the summary text for reading a single comment by its ID.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val issueCommentGetDoc: GapDocStringBuilder.() -> Any
    get() = {
        "Read a comment with a specific ID."
    }
