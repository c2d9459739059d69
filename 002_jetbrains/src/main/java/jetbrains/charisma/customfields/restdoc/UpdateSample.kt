package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Builds the update sample: the URI plus request and response bodies, each read from the
 * container.
 */
class UpdateSample(private val container: GapDocContainer) :
    Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UpdateUri)
        sample.requestBody(UpdateRequestBody(container))
        sample.responseBody(UpdateResponseBody(container))
    }
}
