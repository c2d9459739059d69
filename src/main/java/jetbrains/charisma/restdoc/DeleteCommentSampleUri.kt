/*
 * Example URL that deletes one comment, with the issue and comment ids as path segments.
 */
package jetbrains.charisma.restdoc

internal object DeleteCommentSampleUri : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/issues/2-7/comments/4-5"
}
