package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Builds the update sample from a description, a URI, and request and response bodies read from
 * docContainer.
 */
class UpdateSample(private val docContainer: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            description(UpdateSampleDescription)
            uri(UpdateSampleUri)
            requestBody(UpdateSampleRequestBody(docContainer))
            responseBody(UpdateSampleResponseBody(docContainer))
        }
    }
}
