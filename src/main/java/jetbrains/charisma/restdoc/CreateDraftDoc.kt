/*
 * Fills in the REST documentation for a method that takes a draftId query parameter. It reuses the
 * issue-creation permission text, description, sample URI and sample request and response bodies.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class CreateDraftDoc(private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {
	override fun invoke(methodDoc: GapMethodDocRef) {
		methodDoc.permissions(CreateIssuePermission)
		methodDoc.queryParameter("draftId", GQueryParamType.STRING, DraftIdQueryParameter)
		methodDoc.doc(CreateIssueDoc)
		methodDoc.sample {
			uri(NewIssueUri)
			// Both sample bodies are built from the container this object was constructed with.
			requestBody(NewIssueRequestBody(docContainer))
			responseBody(NewIssueResponseBody(docContainer))
		}
	}
}
