/*
 * Returns a fixed update sample URI for one saved query, with a fields parameter naming the
 * attributes to return.
 */
package jetbrains.charisma.restdoc

internal object UpdateSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/savedQueries/51-33?fields=id,name,query,owner(login,name),visibleFor(name,id),issues(id,idReadable,summary)"
    }
}
