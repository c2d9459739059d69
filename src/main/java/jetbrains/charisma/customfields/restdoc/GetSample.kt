/*
 * Describes one sample exchange: a constant request URI plus a response body that is read from the
 * container only when that body function is invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetSample(val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
  override fun invoke(_context: GapSampleCommunication) {
    _context.uri(GetSampleUri)
    _context.responseBody(GetSampleResponseBody(container))
  }
}
