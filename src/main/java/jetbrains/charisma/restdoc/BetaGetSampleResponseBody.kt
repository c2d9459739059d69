/*
 * Returns the read example's response JSON, fetched from the container by file name on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class BetaGetSampleResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("get-users-id-profiles-notifications-response.json")
}
