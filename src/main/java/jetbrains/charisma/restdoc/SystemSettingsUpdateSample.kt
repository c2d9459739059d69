/*
 * Wires the system settings update sample from a URI, a request body and a response body. Each is
 * a callable that reads its own file from the shared container only when invoked, not when
 * registered.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class SystemSettingsUpdateSample(val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
  override fun invoke(doc: GapSampleCommunication) {
    doc.uri(SystemSettingsUpdateUri(container))
    doc.requestBody(SystemSettingsUpdateRequestBody(container))
    doc.responseBody(SystemSettingsUpdateResponseBody(container))
  }
}
