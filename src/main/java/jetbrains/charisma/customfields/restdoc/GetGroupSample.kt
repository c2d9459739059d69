/*
 * Fills a sample exchange for fetching one group with its URL and a response-body object that
 * reads the JSON file only when called.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetGroupSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetGroupUri)
        sample.responseBody(GetGroupResponseBody(container))
    }

}
