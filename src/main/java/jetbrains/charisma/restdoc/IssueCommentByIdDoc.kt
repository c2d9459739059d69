/*
 * Builds the documentation block for reading one issue comment by ID by combining the permissions
 * text, the path parameter, a summary and a sample exchange.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

fun issueCommentByIdDoc(commentIdDescription: String, container: GapDocContainer): GapMethodDocRef.() -> Unit {
    return {
        permissions(issueCommentGetPermissionsDoc)
        // The caller's text becomes the description of the "id" path segment, wrapped in a lambda
        // that returns it unchanged.
        pathSegment("id", issueCommentIdDescription(commentIdDescription))
        doc(issueCommentGetDoc)
        sample(issueCommentGetSample(container))
    }
}
