package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue

/**
 * Returns the issue URL unchanged; a null URL stays null, with no default.
 */
object ExternalIssueUrlProperty : (ExternalIssue) -> String? {
	override fun invoke(issue: ExternalIssue): String? {
		return issue.url
	}
}
