/*
 * Builds the update sample from a fixed URI plus a request body and a response body, each read
 * from the container under its own file name.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class UpdateSampleConfig constructor(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UpdateSampleUri)
        sample.requestBody(UpdateSampleRequestBody(container))
        sample.responseBody(UpdateSampleResponseBody(container))
    }
}
