/*
 * Returns a fixed one-sentence summary that documents the endpoint for updating an issue comment.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateCommentDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Update an existing comment of the specific issue."
}
