/*
 * Loads the sample read response body from a JSON file through the given container on each call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class ReadResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("get-savedQueries-id-response.json")
}
