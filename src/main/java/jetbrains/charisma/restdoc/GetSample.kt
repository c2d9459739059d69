/*
 * Fills a sample communication with a request URI and a response body, each given as a supplier
 * rather than a string, so file reads wait until they are invoked. Two forms exist: a receiver
 * lambda and a callable class.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal fun getSample(container: GapDocContainer): GapSampleCommunication.() -> Unit {
	return {
		uri(getRequestUri(container))
        responseBody(getResponseBody(container))
	}
}

internal class GetSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
  override fun invoke(sample: GapSampleCommunication) {
    // GetUri is passed as it stands; unlike the body, it does not come from the container.
    sample.uri(GetUri)
    sample.responseBody(GetResponseBody(container))
  }
}
