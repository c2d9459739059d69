/*
 * Returns the update sample request body by calling readFile with
 * update-savedQueries-id-request.json on the container each time it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateSampleRequestBody constructor(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-savedQueries-id-request.json")
    }
}
