package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CreateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    /**
     * Order follows the exchange: the URI first, then the request body, then the response; both
     * bodies are read lazily.
     */
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(CreateUri)
        sample.requestBody(CreateRequestBody(container))
        sample.responseBody(CreateResponseBody(container))
    }
}
