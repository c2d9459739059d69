/*
 * Fills a sample exchange for updating the locale with three callbacks, for the URI, the request
 * body and the response body. Each callback reads its own file through the shared container only
 * when it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class LocaleUpdateSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(LocaleUpdateUri(container))
        sample.requestBody(LocaleUpdateRequestBody(container))
        sample.responseBody(LocaleUpdateResponseBody(container))
    }
}
