/*
 * Returns the fixed description of the issue custom fields resource and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueCustomFieldsResourceDoc : (GapDocStringBuilder) -> String {
  override fun invoke(doc: GapDocStringBuilder): String = "This resource lets you work with custom fields of the issue."
}
