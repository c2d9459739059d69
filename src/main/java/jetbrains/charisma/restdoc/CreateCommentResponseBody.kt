/*
 * Supplies the sample response body by reading a JSON file through the container each time it is
 * invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class CreateCommentResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("add-new-comment-response.json")
}
