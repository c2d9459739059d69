/*
 * Supplies the fixed sample URL, which asks for id, readable id and summary per issue.
 */
package jetbrains.charisma.restdoc

object IssueTagIssuesUrl : Function0<String> {
  override fun invoke(): String {
    return "https://example.myjetbrains.com/youtrack/api/issueTags/6-4/issues?fields=id,idReadable,summary"
  }
}
