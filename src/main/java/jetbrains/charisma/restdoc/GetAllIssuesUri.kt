/*
 * Returns a fixed example request URI for the issue-listing sample, identical on every call.
 */
package jetbrains.charisma.restdoc

internal object GetAllIssuesUri : () -> String {

    override fun invoke() =
        """https://example.myjetbrains.com/youtrack/api/issues?query=for:%20me%20%23Unresolved%20&amp;fields=id,summary,description,reporter(login)"""
}
