/*
 * Fills a license read sample with a URI and a response body, each a provider reading its own file
 * from the same container; no request body is set.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class LicenseReadSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override operator fun invoke(sample: GapSampleCommunication) {
        sample.uri(LicenseReadUriSample(container))
        sample.responseBody(LicenseReadResponseSample(container))
    }
}
