/*
 * Returns fixed text giving the permissions for deletion, which differ for the caller's own
 * comments and for comments by others.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DeleteCommentPermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Requires Delete Comment permission for own comments and Delete Not Own Comment permission for not own comments."
}
