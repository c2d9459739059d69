/*
 * Fills a sample exchange for reading the locale by handing it callbacks for the URI and the
 * response body, so the container's files are read when those callbacks run, not here.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class LocaleGetSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(LocaleGetUri(container))
        sample.responseBody(LocaleGetResponseBody(container))
    }
}
