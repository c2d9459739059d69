package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Fills in the list-attachments sample with its URI and, as the response body, a function object
 * that reads the JSON through the container instead of the text itself.
 */
internal class AttachmentsListSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(AttachmentsListUri)
        sample.responseBody(AttachmentsListResponseBody(container))
    }
}
