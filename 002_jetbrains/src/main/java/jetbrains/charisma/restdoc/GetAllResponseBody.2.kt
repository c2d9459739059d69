package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Calls readFile on every invocation, rather than once when the object is constructed.
 */
internal class GetAllResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("get-all-savedQueries-response.json")
}
