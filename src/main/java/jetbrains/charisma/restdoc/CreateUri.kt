/*
 * Fixed sample URIs for the create methods.
 */
package jetbrains.charisma.restdoc

internal object CreateUri : () -> String {
  override fun invoke(): String {
    return """
        https://example.myjetbrains.com/youtrack/api/issueLinkTypes
        """.trimIndent()
  }
}

internal object SavedQueriesCreateUri : () -> String {
    /**
     * The fields parameter selects the returned attributes, and the parentheses pick nested ones
     * for owner, visibleFor and issues.
     */
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/savedQueries?fields=id,name,query,owner(login,name),visibleFor(name,id),issues(id,idReadable,summary)"
}
