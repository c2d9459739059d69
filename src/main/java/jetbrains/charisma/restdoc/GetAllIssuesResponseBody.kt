/*
 * Lazily supplies a sample response body: each invoke reads the named JSON file through the stored
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetAllIssuesResponseBody(private val container: GapDocContainer) : () -> String {

    override fun invoke() = container.readFile("get-all-issues.json")

}
