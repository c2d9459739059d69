/*
 * Attaches a sample request URI and response body to a sample communication and sets no request
 * body. Each of the two reads its file from the shared container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class NotificationsGetSampleDoc(val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
  override fun invoke(doc: GapSampleCommunication) {
    doc.uri(NotificationsGetUri(container))
    doc.responseBody(NotificationsGetResponseBody(container))
  }
}
