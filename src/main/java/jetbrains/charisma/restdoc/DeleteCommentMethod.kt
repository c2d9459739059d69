/*
 * Describes the endpoint for deleting a comment: its permissions, the id path segment, its summary
 * and a sample that has only a URI.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class DeleteCommentMethod(private val commentIdDescription: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(DeleteCommentPermissions)
        // The wording for id comes from the constructor, so each caller decides how to describe
        // it.
        method.pathSegment("id", DeleteCommentIdDescription(commentIdDescription))
        method.doc(DeleteCommentDoc)
        method.sample(DeleteCommentSample)
    }
}
