/*
 * Loads the sample JSON request body for a Resource Sharing update from a container file on each
 * call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class ResourceSharingChangeRequestBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String = container.readFile("update-globalSettings-restSettings-request.json")
}
