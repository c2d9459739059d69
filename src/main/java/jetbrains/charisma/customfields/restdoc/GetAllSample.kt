/*
 * Fills the list-fields sample with its example URL and a response body read from the container
 * when invoked; it sets no request body.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetAllSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            uri(GetAllSampleUri)
            responseBody(GetAllSampleResponseBody(container))
        }
    }
}
