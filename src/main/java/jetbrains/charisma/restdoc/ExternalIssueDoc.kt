/*
 * Supplies a fixed description of an external issue reference, the same on every call, whatever
 * builder it is given.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ExternalIssueDoc : (GapDocStringBuilder) -> String {
	override fun invoke(doc: GapDocStringBuilder): String {
		return "For an issue that was imported from another service, represents the reference to the issue in the external system. "
	}
}
