/*
 * Builds the list-all sample from a fixed URI and a response body that GetAllSampleResponseBody
 * reads from the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetAllSampleConfig constructor(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetAllSampleUri)
        // Only a response body is set; this sample has no request body.
        sample.responseBody(GetAllSampleResponseBody(container))
    }
}
