/*
 * Fills in the sample communication for creating a custom field, setting the URI first and then
 * the request and response bodies.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class CreateCustomFieldSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(CreateCustomFieldUri)
        // Each body is wrapped in a function, so the file is read when that wrapper is invoked and
        // not at this point.
        sample.requestBody(CreateCustomFieldRequestBody(container))
        sample.responseBody(CreateCustomFieldResponseBody(container))
    }
}
