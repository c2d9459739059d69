package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Fills in permissions, description and one sample for the update method; docContainer is kept
 * only to build the sample request and response bodies.
 */
internal class CustomFieldRestDocUpdate(private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(CustomFieldRestDocPermissions)
        update.doc(CustomFieldRestDocDoc)

        update.sample {
            description(CustomFieldRestDocSampleDescription)
            uri(CustomFieldRestDocSampleUri)
            requestBody(CustomFieldRestDocSampleRequestBody(docContainer))
            responseBody(CustomFieldRestDocSampleResponseBody(docContainer))
        }
    }
}
