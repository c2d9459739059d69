/*
 * Returns a fixed description of the external issue key, whatever builder it is passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ExternalIssueKeyDoc : (GapDocStringBuilder) -> String {
	override fun invoke(doc: GapDocStringBuilder): String {
		return "Issue key in the external system."
	}
}
