/*
 * Returns a fixed one-sentence summary that documents the endpoint for adding a comment to an
 * issue.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CreateCommentDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Add a new comment to an issue with a specific ID."
}
