/*
 * Fills in a sample exchange for listing issues, pairing the fixed request URI with a response
 * body taken from a file.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetAllIssuesSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {

    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetAllIssuesUri)
        // A new body supplier is handed over here, so the file read is deferred until that
        // supplier is invoked.
        sample.responseBody(GetAllIssuesResponseBody(container))
    }
}
