/*
 * Produces one constant HTML sentence describing a single-value version issue field, the same text
 * for any builder passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SingleVersionIssueFieldDescription : (GapDocStringBuilder) -> String {

  override fun invoke(doc: GapDocStringBuilder): String {
    return "Represents the issue custom field of the <code>version</code> type that can only have a single value."
  }

}
