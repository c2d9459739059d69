/*
 * Returns the sample response for listing aggregated users, read by a fixed name from the
 * container given at construction.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetAllAggregatedUsersResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-all-bundles-user-id-aggregatedUsers-response.json")
    }
}
