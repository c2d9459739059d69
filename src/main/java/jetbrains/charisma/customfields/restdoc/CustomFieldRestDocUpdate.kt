/*
 * Fills in the doc for the method that updates field defaults. It sets the permissions and the
 * description from shared values, then adds one sample whose request and response bodies are built
 * with the doc container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class CustomFieldRestDocUpdate(private val docContainer: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(UpdateFieldDefaultsPermissionsDoc)
        update.doc(UpdateFieldDefaultsDoc)

        // The sample's description, URI and both bodies come from the UpdateFieldDefaults values
        // rather than from inline literals as in the get-all doc.
        update.sample {
            description(UpdateFieldDefaultsSampleDescription)
            uri(UpdateFieldDefaultsSampleUri)
            requestBody(UpdateFieldDefaultsRequestBody(docContainer))
            responseBody(UpdateFieldDefaultsResponseBody(docContainer))
        }
    }
}
