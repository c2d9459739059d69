/*
 * Describes the endpoint for updating a comment: its permissions, the id path segment, its summary
 * and a full sample exchange.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UpdateCommentMethod(private val commentIdDescription: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(UpdateCommentPermissions)
        // The wording for id comes from the constructor, so each caller decides how to describe
        // it.
        method.pathSegment("id", UpdateCommentIdDescription(commentIdDescription))
        method.doc(UpdateCommentDoc)
        method.sample(UpdateCommentSample)
    }
}
