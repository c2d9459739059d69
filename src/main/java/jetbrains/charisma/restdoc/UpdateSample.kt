/*
 * Fills a sample exchange with a URI, a request body and a response body for update methods, both
 * as a class and as a receiver-lambda factory.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class UpdateSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit>
{
	 override operator fun invoke(sample: GapSampleCommunication) {
		sample.uri(UpdateUri(container))
		sample.requestBody(UpdateRequestBody(container))
		sample.responseBody(UpdateResponseBody(container))
	}
}

/**
 * The returned lambda runs with the sample as receiver, so uri, requestBody and responseBody
 * resolve to the sample's members.
 */
internal fun updateSample(container: GapDocContainer): GapSampleCommunication.() -> Unit {
	return {
		uri(updateRequestUri(container))
        requestBody(updateRequestBody(container))
        responseBody(updateResponseBody(container))
	}
}
