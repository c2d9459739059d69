/*
 * Fixed sample URIs for listing link types and saved queries.
 */
package jetbrains.charisma.restdoc

internal object GetAllUri : () -> String {
  override fun invoke(): String {
    return """
        https://example.myjetbrains.com/youtrack/api/issueLinkTypes?fields=aggregation,directed,id,name,readOnly,sourceToTarget,targetToSource
        """.trimIndent()
  }
}

internal object SavedQueriesGetAllUri : () -> String {
    /**
     * The backslashes escape the dollar signs, so $skip and $top stay literal text instead of
     * Kotlin string templates.
     */
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/savedQueries?fields=id,name,query,owner(login,name),visibleFor(name,id),issues(idReadable,summary)&amp;\$skip=8&amp;\$top=3"
}
