/*
 * Fills a license update sample with three parts, each a provider reading its own file from the
 * same container: the URI, the request body and the response body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class LicenseUpdateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override operator fun invoke(sample: GapSampleCommunication) {
        sample.uri(LicenseUpdateUriSample(container))
        sample.requestBody(LicenseUpdateRequestSample(container))
        sample.responseBody(LicenseUpdateResponseSample(container))
    }
}
