/*
 * Reads the single-group sample response from a named JSON file in the container each time it is
 * invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetGroupResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-bundles-user-id-groups-id-response.json")
    }

}
