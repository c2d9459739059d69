/*
 * Fills in a sample exchange for the get-all method: a fixed request URI and a response-body
 * supplier that reads a JSON file through the held container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class FieldTypesGetAllSample(private val container: GapDocContainer)
    : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(FieldTypesUriSample)
        sample.responseBody(FieldTypesResponseBody(container))
    }
}
