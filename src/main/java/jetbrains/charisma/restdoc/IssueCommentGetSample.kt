/*
 * Describes a sample exchange for reading one comment, with the URI taken from issueCommentGetUri
 * and the response body from a file that the container reads.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

fun issueCommentGetSample(container: GapDocContainer): GapSampleCommunication.() -> Unit {
    return {
        uri(issueCommentGetUri)
        responseBody(issueCommentGetResponseBody(container))
    }
}
