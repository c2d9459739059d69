/*
 * Returns a fixed description of the issue's external reference; the builder argument is not read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueExternalIssueDoc : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String = "Reference to the issue or similar object in an originating third-party system."
}
