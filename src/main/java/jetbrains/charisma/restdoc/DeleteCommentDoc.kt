/*
 * Returns a fixed one-sentence summary that documents the endpoint for deleting an issue comment.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DeleteCommentDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Delete an existing comment of the specific issue."
}
