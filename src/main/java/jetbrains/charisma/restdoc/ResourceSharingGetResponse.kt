/*
 * Reads the sample JSON response of the Resource Sharing read request from a container file on
 * each call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class ResourceSharingGetResponse(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String = container.readFile("get-globalSettings-restSettings-response.json")
}
