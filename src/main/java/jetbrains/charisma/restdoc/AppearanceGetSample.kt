/*
 * Fills a sample exchange with a request URI and a response body, each given as a function object
 * wrapping the same container; no request body is set.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class AppearanceGetSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit>
{
	 override operator fun invoke(sample: GapSampleCommunication) {
		sample.uri(AppearanceGetUri(container))
		sample.responseBody(AppearanceGetResponseBody(container))
	}
}
