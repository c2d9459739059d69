/*
 * Provides the top-level description for the resource that works with an issue's comments.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val issueCommentResourceDoc: GapDocStringBuilder.() -> Any
    get() {
        return {
            "This resource lets you work with comments of an issue."
        }
    }
