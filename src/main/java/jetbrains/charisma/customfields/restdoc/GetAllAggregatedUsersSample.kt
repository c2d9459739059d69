/*
 * Fills the sample exchange for listing aggregated users: the constant URI object goes in first,
 * then a response body object that reads its JSON through the shared container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetAllAggregatedUsersSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(getAll: GapSampleCommunication) {
        getAll.uri(GetAllAggregatedUsersUri)
        getAll.responseBody(GetAllAggregatedUsersResponseBody(container))
    }
}
