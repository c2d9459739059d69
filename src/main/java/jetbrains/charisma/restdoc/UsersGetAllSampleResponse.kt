/*
 * Reads get-all-users-response.json through the container on every call and returns it as the
 * sample response.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UsersGetAllSampleResponse(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String = container.readFile("get-all-users-response.json")
}
