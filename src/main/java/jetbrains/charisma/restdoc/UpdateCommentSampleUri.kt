/*
 * Example URL for updating one comment; its fields parameter asks for the same attributes as the
 * create sample, and these match the keys in the sample response.
 */
package jetbrains.charisma.restdoc

internal object UpdateCommentSampleUri : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/issues/2-31/comments/4-2/?fields=id,author%28login,name,id%29,deleted,text,updated,visibility%28permittedGroups%28name,id%29,permittedUsers%28id,name,login%29%29"
}
