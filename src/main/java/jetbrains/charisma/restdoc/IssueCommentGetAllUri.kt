/*
 * Returns the example request URI for listing an issue's comments, with nested field lists
 * percent-encoded in the query.
 */
package jetbrains.charisma.restdoc

val issueCommentGetAllUri: () -> String = {
    "https://example.myjetbrains.com/youtrack/api/issues/2-31/comments?fields=id,author%28login,name,id%29,deleted,text,updated,visibility%28permittedGroups%28name,id%29,permittedUsers%28id,name,login%29%29"
}
