/*
 * Describes the sample exchange for reading a group. The request URI comes from a fixed object,
 * and the response body from a JSON file loaded through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GroupGetSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {

    override fun invoke(communication: GapSampleCommunication) {
        communication.uri(GroupGetSampleUri)
        communication.responseBody(GroupGetSampleResponse(container))
    }

}
