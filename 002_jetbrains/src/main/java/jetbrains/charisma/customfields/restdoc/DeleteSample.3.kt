package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Sets only a URI, with no description, request body or response body.
 */
object DeleteSample : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        with(sample) {
            uri(DeleteSampleUri)
        }
    }
}
