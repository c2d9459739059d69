/*
 * Returns the example URI for fetching one comment of an issue with selected fields.
 */
package jetbrains.charisma.restdoc

val issueCommentGetUri: () -> String = {
    "https://example.myjetbrains.com/youtrack/api/issues/2-33/comments/4-17?fields=id,created,author(name,id),text"
}
