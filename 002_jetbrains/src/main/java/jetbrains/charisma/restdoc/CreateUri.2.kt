package jetbrains.charisma.restdoc

internal object CreateUri : () -> String {
    /**
     * Requests the same fields as the read sample, with no paging parameters, unlike get-all.
     */
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/savedQueries?fields=id,name,query,owner(login,name),visibleFor(name,id),issues(id,idReadable,summary)"
}
