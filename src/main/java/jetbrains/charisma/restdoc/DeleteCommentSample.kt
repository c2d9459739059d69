/*
 * Builds the example for deleting a comment; it sets only a URI, with no request or response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal object DeleteCommentSample : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(DeleteCommentSampleUri)
    }
}
