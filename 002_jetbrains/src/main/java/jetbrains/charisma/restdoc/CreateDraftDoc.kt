package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Fills in the draft endpoint's docs. The sample request and response bodies are built from the
 * docContainer given here.
 */
class CreateDraftDoc(private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {
	override fun invoke(methodDoc: GapMethodDocRef) {
		methodDoc.permissions(draftPermissions)
		methodDoc.queryParameter("draftId", GQueryParamType.STRING, draftIdParameterDoc)
		methodDoc.doc(draftDescriptionDoc)
		methodDoc.sample {
			uri(draftSampleUri)
			requestBody(draftRequestBody(docContainer))
			responseBody(draftResponseBody(docContainer))
		}
	}
}
