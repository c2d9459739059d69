/*
 * Fills in the add-attachment sample exchange with only a URI and a description, and sets no
 * request or response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal object AddAttachmentSample : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(AddAttachmentUri)
        sample.description(AddAttachmentDescription)
    }
}
