/*
 * A property object for an external issue's URL: invoke reads the URL directly, and other members
 * delegate to ExternalIssue::url.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue
import kotlin.reflect.KProperty1

object ExternalIssueUrlProperty : KProperty1<ExternalIssue, String?> by ExternalIssue::url {
	override fun invoke(issue: ExternalIssue): String? {
		return issue.url
	}
}
