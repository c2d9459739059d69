/*
 * Loads the sample create response body by reading a JSON file through the given container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class CreateResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("create-savedQueries-response.json")
}
