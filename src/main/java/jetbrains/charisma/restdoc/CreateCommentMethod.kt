/*
 * Describes the endpoint for creating a comment by registering, in order, its permissions text, an
 * optional string query parameter named draftId, its summary and a sample exchange on the given
 * method reference.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class CreateCommentMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(issueCommentCreatePermissionsDoc)
        method.queryParameter("draftId", GQueryParamType.STRING, issueCommentDraftIdParameter)
        method.doc(CreateCommentDoc)
        // The container is handed on so that the sample can read its request and response bodies
        // through readFile.
        method.sample(CreateCommentSample(container))
    }
}
