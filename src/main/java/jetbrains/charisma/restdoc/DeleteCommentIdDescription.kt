/*
 * Wraps text supplied by the caller as a supplier that describes the comment id path segment.
 */
package jetbrains.charisma.restdoc

class DeleteCommentIdDescription(private val commentIdDescription: String) : () -> String {
    override fun invoke() = commentIdDescription
}
