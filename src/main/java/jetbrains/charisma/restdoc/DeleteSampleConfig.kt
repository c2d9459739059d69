/*
 * Gives the delete sample a URI from DeleteSampleUri and sets no request or response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal object DeleteSampleConfig : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(DeleteSampleUri)
    }
}
