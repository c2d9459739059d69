/*
 * Supplies the fixed sample URI for creating an issue, asking only for idReadable.
 */
package jetbrains.charisma.restdoc

object NewIssueUri : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/issues?fields=idReadable"
}
