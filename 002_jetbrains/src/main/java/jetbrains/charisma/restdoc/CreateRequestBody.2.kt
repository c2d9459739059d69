package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class CreateRequestBody(private val container: GapDocContainer) : () -> String {
    /**
     * Reads the request JSON from the container each time it is invoked.
     */
    override fun invoke() = container.readFile("create-savedQueries-request.json")
}
