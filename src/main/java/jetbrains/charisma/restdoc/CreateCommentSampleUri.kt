/*
 * Provides the example URL for creating a comment; its fields parameter chooses which comment
 * attributes the response returns, with nested selections in percent-encoded parentheses.
 */
package jetbrains.charisma.restdoc

internal object CreateCommentSampleUri : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/issues/2-6/comments?fields=id,author%28login,name,id%29,deleted,text,updated,visibility%28permittedGroups%28name,id%29,permittedUsers%28id,name,login%29%29"
}
