/*
 * Fills a documentation sample with a URI, a request body and a response body. Each part is a
 * builder created with the same container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class ChangeRestSettingsSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(NotificationsUpdateUri(container))
        sample.requestBody(NotificationsUpdateRequestBody(container))
        sample.responseBody(NotificationsUpdateResponseBody(container))
    }
}
