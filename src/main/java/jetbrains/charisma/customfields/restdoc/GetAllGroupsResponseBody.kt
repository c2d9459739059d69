/*
 * Loads the list-groups sample response from a named JSON file held by the container, each time it
 * is invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetAllGroupsResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-all-bundles-user-id-groups-response.json")
    }
}
