/*
 * Configures the alpha update example with a description, request URI, and JSON request and
 * response bodies. Both bodies are built from the same container passed in here.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class AlphaUpdateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.apply {
            description(UpdateTimezoneDoc)
            uri(UpdateTimezoneUri)
            requestBody(AlphaUpdateSampleRequestBody(container))
            responseBody(AlphaUpdateSampleResponseBody(container))
        }
    }
}
