/*
 * Reads sample get-all response JSON from named files in the container on every invoke.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetAllResponseBody(private val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("get-all-link-types-response.json")
  }
}

internal class SavedQueriesGetAllResponseBody(private val container: GapDocContainer) : () -> String {
    /**
     * Expression body; the file name differs only by resource.
     */
    override fun invoke() = container.readFile("get-all-savedQueries-response.json")
}
