package jetbrains.charisma.restdoc

internal object GetAllUri : () -> String {
    /**
     * The ampersands are XML-escaped and each dollar is escaped against Kotlin templates; skip 8,
     * top 3 pages the results.
     */
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/savedQueries?fields=id,name,query,owner(login,name),visibleFor(name,id),issues(idReadable,summary)&amp;\$skip=8&amp;\$top=3"
}
