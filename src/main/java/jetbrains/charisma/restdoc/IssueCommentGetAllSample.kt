/*
 * Describes a sample exchange for listing comments, with the request URI taken from
 * issueCommentGetAllUri and the response body from a file that the container reads.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

fun issueCommentGetAllSample(container: GapDocContainer): GapSampleCommunication.() -> Unit {
    return {
        uri(issueCommentGetAllUri)
        responseBody(issueCommentGetAllResponseBody(container))
    }
}
