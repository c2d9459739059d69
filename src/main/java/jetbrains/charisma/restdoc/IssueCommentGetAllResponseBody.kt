/*
 * Returns a lambda that loads the sample list-comments response through the container each time it
 * is called.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

fun issueCommentGetAllResponseBody(container: GapDocContainer): () -> String = {
    container.readFile("get-all-issue-comments.json")
}
