/*
 * Fills the read sample with a constant URI and a response body loaded from the container by
 * ReadSampleResponseBody. No request body is set.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class ReadSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(ReadSampleUri)
        sample.responseBody(ReadSampleResponseBody(container))
    }
}
