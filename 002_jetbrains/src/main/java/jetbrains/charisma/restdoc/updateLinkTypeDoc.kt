package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Takes the container so the sample bodies can be loaded from its JSON files when the builder
 * runs.
 */
internal fun updateLinkTypeDoc(docContainer: GapDocContainer): GapMethodDocRef.() -> Unit = {
    permissions(updatePermissions)
    pathSegment("id", updatePathSegmentId)
    doc(updateDoc)
    sample {
        uri(updateSampleUri)
        requestBody(updateRequestBody(docContainer))
        responseBody {
            docContainer.readFile("update-issueLinkTypes-id-response.json")
        }
    }
}
