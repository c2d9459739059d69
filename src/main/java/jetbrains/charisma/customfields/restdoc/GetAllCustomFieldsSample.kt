/*
 * Fills in the get-all sample with its URI and a response body, and unlike the create sample it
 * sets no request body.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetAllCustomFieldsSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetAllCustomFieldsUri)
        // The wrapper puts off reading the file until it is invoked.
        sample.responseBody(GetAllCustomFieldsResponseBody(container))
    }
}
