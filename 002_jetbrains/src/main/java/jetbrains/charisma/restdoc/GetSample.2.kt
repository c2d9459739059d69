package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Sample exchange for the get method: a URI plus a response body, with no request body.
 */
internal class GetSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
  override fun invoke(sample: GapSampleCommunication) {
    sample.uri(GetUri)
    sample.responseBody(GetResponseBody(container))
  }
}
