/*
 * Builds one sample exchange from the fixed listing URL and a response-body supplier that reads
 * through the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class IssueTagIssuesSample(private val container: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
  override fun invoke(p1: GapSampleCommunication) {
    p1.uri(IssueTagIssuesUrl)
    p1.responseBody(IssueTagIssuesResponseBody(this.container))
  }
}
