/*
 * Builds the documentation for the list-comments endpoint by attaching its summary and a sample
 * request and response read through the given container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

fun issueCommentGetAllDocRef(container: GapDocContainer): GapMethodDocRef.() -> Unit {
    return {
        doc(issueCommentGetAllDoc)
        sample(issueCommentGetAllSample(container))
    }
}
