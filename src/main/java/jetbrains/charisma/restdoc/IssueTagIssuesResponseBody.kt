/*
 * Returns a sample response body, read afresh from a fixed JSON file through the container on each
 * call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class IssueTagIssuesResponseBody(private val container: GapDocContainer) : Function0<String> {
  override fun invoke(): String {
    return this.container.readFile("get-all-issueTags-id-issues-response.json")
  }
}
