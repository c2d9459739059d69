/*
 * Builds the documentation lambda for updating an issue link type, taking a doc container so that
 * sample bodies can come from it.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal fun updateLinkTypeDoc(docContainer: GapDocContainer): GapMethodDocRef.() -> Unit = {
    permissions(UpdatePermissions)
    pathSegment("id", UpdateIdDoc)
    doc(LinkTypeUpdateDoc)
    sample {
        uri(LinkTypeUpdateUri)
        requestBody(LinkTypeUpdateRequestBody(docContainer))
        responseBody {
            // The sample response is read from a JSON file through the container instead of being
            // written inline.
            docContainer.readFile("update-issueLinkTypes-id-response.json")
        }
    }
}
