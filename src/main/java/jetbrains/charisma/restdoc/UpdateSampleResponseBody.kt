/*
 * Returns the update sample response body by calling readFile with
 * update-savedQueries-id-response.json on the container each time it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateSampleResponseBody constructor(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-savedQueries-id-response.json")
    }
}
