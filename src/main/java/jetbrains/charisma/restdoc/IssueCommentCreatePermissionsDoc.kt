/*
 * Supplies the documentation text naming the permission that creating a comment requires.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val issueCommentCreatePermissionsDoc: GapDocStringBuilder.() -> Any
    get() = {
        "Requires Create Comment permission."
    }
