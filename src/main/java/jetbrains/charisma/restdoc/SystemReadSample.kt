/*
 * Fills a System settings read sample with a URI and a response body, each a provider reading its
 * own file from the same container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class SystemReadSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override operator fun invoke(sample: GapSampleCommunication) {
        sample.uri(SystemReadUriSample(container))
        sample.responseBody(SystemReadResponseSample(container))
    }
}
