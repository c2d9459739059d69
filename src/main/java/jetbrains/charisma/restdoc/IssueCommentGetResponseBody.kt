/*
 * Returns a lambda that loads the sample single-comment response through the container each time
 * it is called.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

fun issueCommentGetResponseBody(container: GapDocContainer): () -> String = {
    container.readFile("get-issues-id-comments-id-response.json")
}
