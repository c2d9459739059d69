package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Only the URI is set here; unlike GetSample, no response body is attached.
 */
internal object DeleteSample : (GapSampleCommunication) -> Unit {
  override fun invoke(_context: GapSampleCommunication) {
    _context.uri(DeleteSampleUri)
  }
}
