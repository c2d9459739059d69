/*
 * Provides the permission text for reading a comment, covering issue read access and visibility
 * for the comment's author.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val issueCommentGetPermissionsDoc: GapDocStringBuilder.() -> Any
    get() = {
        "Requires read access to the issue. If user is the author of the comment, comment is always visible. Otherwise"
    }
