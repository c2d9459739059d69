/*
 * Fills the list-all sample exchange with the constant URI object and a response body object that
 * uses this sample's container for reading.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetAllUsersSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(getAll: GapSampleCommunication) {
        getAll.uri(GetAllUsersUri)
        getAll.responseBody(GetAllUsersResponseBody(container))
    }
}
