/*
 * Returns a fixed list-all sample URI; the backslashes keep $skip and $top from being read as
 * Kotlin string templates.
 */
package jetbrains.charisma.restdoc

internal object GetAllSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/issueTags?fields=name,owner(login,name),visibleFor(name,id),issues(idReadable,summary)&amp;\$skip=4&amp;\$top=3"
    }
}
