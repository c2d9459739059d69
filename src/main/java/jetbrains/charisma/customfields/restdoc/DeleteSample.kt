/*
 * Fills a sample exchange for each of three delete endpoints by setting only its URI, taken from a
 * matching constant URI object. No request or response body is attached.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

object DeleteSample : Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(DeleteSampleUri)
    }
}

internal object ProjectFieldDeleteSample : (GapSampleCommunication) -> Unit {
  override fun invoke(_context: GapSampleCommunication) {
    _context.uri(ProjectFieldDeleteSampleUri)
  }
}

object BundleDeleteSample : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            uri(BundleDeleteSampleUri)
        }
    }
}
