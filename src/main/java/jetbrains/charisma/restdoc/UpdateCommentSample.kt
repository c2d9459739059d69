/*
 * Assembles the example for updating a comment from fixed objects for the URI, request JSON and
 * response JSON, all held in code rather than read through a container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal object UpdateCommentSample : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(UpdateCommentSampleUri)
        sample.requestBody(UpdateCommentSampleRequestBody)
        sample.responseBody(UpdateCommentSampleResponseBody)
    }
}
