/*
 * Fills a sample exchange with the list-groups URL and a response-body object; the container is
 * passed on, and the JSON file is read only when that object is called.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetAllGroupsSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetAllGroupsUri)
        sample.responseBody(GetAllGroupsResponseBody(container))
    }
}
