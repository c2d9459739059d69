/*
 * Produces the list-all sample response by passing a fixed JSON file name to the container's
 * readFile.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetAllUsersResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-all-bundles-user-response.json")
    }
}
