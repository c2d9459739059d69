package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * The only sample with both request and response bodies; both readers share one container.
 */
internal class UpdateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            uri(UpdateSampleUri)
            requestBody(UpdateSampleRequestBody(container))
            responseBody(UpdateSampleResponseBody(container))
        }
    }
}
