package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Unlike the get samples, this one also sets a request body read from the container.
 */
internal class CreateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(create: GapSampleCommunication) {
        create.uri(CreateUri)
        create.requestBody(CreateRequestBody(container))
        create.responseBody(CreateResponseBody(container))
    }
}
