/*
 * Provides the description text for the comment's creation time field.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val issueCommentCreatedDoc: GapDocStringBuilder.() -> Any = {
    "Time the comment was created as a timestamp."
}
