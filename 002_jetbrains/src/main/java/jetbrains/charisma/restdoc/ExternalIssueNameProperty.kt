package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue

/**
 * Returns the issue name unchanged; a null name stays null, with no default.
 */
object ExternalIssueNameProperty : (ExternalIssue) -> String? {
	override fun invoke(issue: ExternalIssue): String? {
		return issue.name
	}
}
