/*
 * A property object for an external issue's key: invoke reads the key directly, and other members
 * delegate to ExternalIssue::key.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue
import kotlin.reflect.KProperty1

object ExternalIssueKeyProperty : KProperty1<ExternalIssue, String?> by ExternalIssue::key {
	override fun invoke(issue: ExternalIssue): String? {
		return issue.key
	}
}
