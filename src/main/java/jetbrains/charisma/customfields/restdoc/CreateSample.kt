/*
 * Two sample configurators fill a sample communication with a URI and bodies read through the
 * shared container; the project-field one sets only a request body.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CreateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            uri(CreateSampleUri)
            requestBody(CreateSampleRequestBody(container))
        }
    }
}

/**
 * Unlike CreateSample, this also sets a response body, so the sample shows both sides of the
 * exchange.
 */
internal class BundleCreateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(create: GapSampleCommunication) {
        create.uri(CreateUri)
        create.requestBody(CreateRequestBody(container))
        create.responseBody(CreateResponseBody(container))
    }
}
