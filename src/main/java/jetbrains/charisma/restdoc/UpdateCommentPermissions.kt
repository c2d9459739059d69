/*
 * Returns fixed text giving the permissions for updates, which differ for the caller's own
 * comments and for comments by others.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateCommentPermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Requires Update Comment permission for own comments and Update Not Own Comment permission for not own comments."
}
