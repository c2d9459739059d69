/*
 * Fills a sample exchange with the fixed request URI and a response-body supplier bound to the
 * same container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class GetProfileSample(private val container: GapDocContainer): (GapSampleCommunication) -> Unit {
  override fun invoke(sample: GapSampleCommunication) {
    sample.uri(GetProfileUri)
    sample.responseBody(GetProfileResponseBody(container))
  }
}
