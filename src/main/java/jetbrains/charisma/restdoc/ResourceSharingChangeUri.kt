/*
 * Reads the request-line text for the Resource Sharing update sample from a container file when
 * invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class ResourceSharingChangeUri(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String = container.readFile("update-globalSettings-restSettings-request.txt")
}
