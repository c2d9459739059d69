/*
 * Assembles the Resource Sharing update sample from three file-backed parts: the request URI text,
 * the JSON request body and the JSON response body. All three are read through one container, and
 * each part reads its file only when invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class ResourceSharingChangeSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(ResourceSharingChangeUri(container))
        sample.requestBody(ResourceSharingChangeRequestBody(container))
        sample.responseBody(ResourceSharingChangeResponseBody(container))
    }
}
