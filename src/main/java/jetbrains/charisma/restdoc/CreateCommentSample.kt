/*
 * Assembles the example exchange for creating a comment from three parts: the target URI, the
 * request body and the response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CreateCommentSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(CreateCommentSampleUri)
        // The bodies are passed as suppliers, so their files are read only when those suppliers
        // are invoked, not when this sample is built.
        sample.requestBody(CreateCommentRequestBody(container))
        sample.responseBody(CreateCommentResponseBody(container))
    }
}
