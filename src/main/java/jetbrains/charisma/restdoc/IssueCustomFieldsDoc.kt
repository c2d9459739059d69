/*
 * Returns a fixed description of the issue's custom fields collection and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueCustomFieldsDoc : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String = "The collection of custom fields that are present in the issue."
}
