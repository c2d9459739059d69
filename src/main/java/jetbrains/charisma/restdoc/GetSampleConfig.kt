/*
 * Builds the get sample from ReadUri and a ReadResponseBody bound to the container; unlike the
 * update sample, it sets no request body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetSampleConfig constructor(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(ReadUri)
        sample.responseBody(ReadResponseBody(container))
    }
}
