package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

/**
 * Sets a URI and a response body only, with no request body.
 */
internal fun getSample(container: GapDocContainer): GapSampleCommunication.() -> Unit {
	return {
		uri(getRequestUri(container))
        responseBody(getResponseBody(container))
	}
}
