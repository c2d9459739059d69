/*
 * Configures the update example with a description, URI, and JSON request and response bodies.
 * Both bodies get this same container and read their files only when invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class BetaUpdateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.apply {
            description(BetaUpdateSampleDescription)
            uri(BetaUpdateSampleUri)
            requestBody(BetaUpdateSampleRequestBody(container))
            responseBody(BetaUpdateSampleResponseBody(container))
        }
    }
}
