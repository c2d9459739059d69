package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue

/**
 * Returns the external key unchanged; a null key stays null, with no default.
 */
object ExternalIssueKeyProperty : (ExternalIssue) -> String? {
	override fun invoke(issue: ExternalIssue): String? {
		return issue.key
	}
}
