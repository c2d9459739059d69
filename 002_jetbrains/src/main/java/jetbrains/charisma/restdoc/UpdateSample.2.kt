package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Unlike getSample, this also sets a request body, between the URI and the response.
 */
internal fun updateSample(container: GapDocContainer): GapSampleCommunication.() -> Unit {
	return {
		uri(updateRequestUri(container))
        requestBody(updateRequestBody(container))
        responseBody(updateResponseBody(container))
	}
}
