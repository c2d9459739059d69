/*
 * Loads the sample group response from get-groups-id-response.json through the container on every
 * invocation.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GroupGetSampleResponse(private val container: GapDocContainer) : () -> String {

    override fun invoke(): String = container.readFile("get-groups-id-response.json")

}
