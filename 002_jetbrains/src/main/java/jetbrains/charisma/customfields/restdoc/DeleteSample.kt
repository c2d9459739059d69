package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * The delete sample sets only a URI, with no request or response body.
 */
object DeleteSample : Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(DeleteSampleUri)
    }
}
