/*
 * Fills the get-by-ID sample exchange with the constant URI object and a response body object
 * bound to this sample's container.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetByIdSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(getById: GapSampleCommunication) {
        getById.uri(GetByIdUri)
        getById.responseBody(GetByIdResponseBody(container))
    }
}
