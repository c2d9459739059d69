/*
 * Returns a fixed sample request URI whose fields parameter selects id, name, query, owner,
 * visibleFor and issues subfields.
 */
package jetbrains.charisma.restdoc

internal object ReadUri : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/savedQueries/51-33?fields=id,name,query,owner(login,name),visibleFor(name,id),issues(id,idReadable,summary)"
}
