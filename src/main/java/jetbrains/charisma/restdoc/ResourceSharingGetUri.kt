/*
 * Loads the request URI text for the Resource Sharing read sample from a container file.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class ResourceSharingGetUri(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String = container.readFile("get-globalSettings-restSettings-request.txt")
}
