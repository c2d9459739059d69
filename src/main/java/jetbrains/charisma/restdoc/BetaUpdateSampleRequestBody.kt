/*
 * Returns the update example's request JSON, read from the container by file name on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class BetaUpdateSampleRequestBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("update-users-id-profiles-notifications-request.json")
}
