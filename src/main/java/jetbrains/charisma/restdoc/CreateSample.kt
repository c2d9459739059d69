/*
 * Builds sample exchanges by setting a URI provider and body providers on the communication, and
 * passes the container down so that the bodies are read from files.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CreateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
  override fun invoke(sample: GapSampleCommunication) {
    sample.uri(CreateUri)
    sample.requestBody(CreateRequestBody(container))
  }
}

internal class SavedQueriesCreateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(SavedQueriesCreateUri)
        sample.requestBody(SavedQueriesCreateRequestBody(container))
        // This sample also sets a response body; CreateSample sets only a request body.
        sample.responseBody(CreateResponseBody(container))
    }
}
