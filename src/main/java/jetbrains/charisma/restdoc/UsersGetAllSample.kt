/*
 * Describes the user-list sample exchange. The URI comes from UsersGetAllSampleUri, and the
 * response body from a JSON file loaded through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class UsersGetAllSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {

    override fun invoke(communication: GapSampleCommunication) {
        communication.uri(UsersGetAllSampleUri)
        communication.responseBody(UsersGetAllSampleResponse(container))
    }

}
