/*
 * Builds get-all samples by setting a URI and a response body read through the container; no
 * request body is set.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetAllSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
  override fun invoke(sample: GapSampleCommunication) {
    sample.uri(GetAllUri)
    sample.responseBody(GetAllResponseBody(container))
  }
}

internal class SavedQueriesGetAllSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(SavedQueriesGetAllUri)
        // The response body provider receives the same container this sample was built with.
        sample.responseBody(SavedQueriesGetAllResponseBody(container))
    }
}
