/*
 * Provides the summary text for listing every accessible comment of an issue.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val issueCommentGetAllDoc: GapDocStringBuilder.() -> Any
    get() = {
        "Get all accessible comments of the specific issue."
    }
