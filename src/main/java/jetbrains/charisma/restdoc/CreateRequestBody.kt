/*
 * Loads sample request bodies from named files through the container each time invoke runs, rather
 * than embedding the JSON here.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class CreateRequestBody(private val container: GapDocContainer) : () -> String {
  override fun invoke(): String {
    return container.readFile("create-new-link-type-request.json")
  }
}

internal class SavedQueriesCreateRequestBody(private val container: GapDocContainer) : () -> String {
    /**
     * Same lookup with a different file name.
     */
    override fun invoke() = container.readFile("create-savedQueries-request.json")
}
