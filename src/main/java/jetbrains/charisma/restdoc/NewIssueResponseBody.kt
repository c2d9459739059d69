/*
 * Returns the sample response body for a new issue, reading it from the container on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class NewIssueResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("new-issue-response.json")
}
