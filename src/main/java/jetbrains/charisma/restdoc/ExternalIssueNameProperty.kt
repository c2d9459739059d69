/*
 * A property object for an external issue's name: invoke reads the name directly, and other
 * members delegate to ExternalIssue::name.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.ExternalIssue
import kotlin.reflect.KProperty1

object ExternalIssueNameProperty : KProperty1<ExternalIssue, String?> by ExternalIssue::name {
	override fun invoke(issue: ExternalIssue): String? {
		return issue.name
	}
}
