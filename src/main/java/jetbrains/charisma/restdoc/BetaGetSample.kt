/*
 * Configures the read example with only a URI and a response body read through the container; it
 * sets no description and no request body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class BetaGetSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.apply {
            uri(BetaGetSampleUri)
            responseBody(BetaGetSampleResponseBody(container))
        }
    }
}
