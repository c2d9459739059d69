/*
 * Builds commands that would reproduce an issue's current custom field values. For each field of
 * the issue's project that the user may read and update, that is visible in the issue, whose value
 * type is not text or string, and whose values differ from the project defaults, every value is
 * rendered in command form and prefixed with the field name.
 */
package jetbrains.charisma.customfields.plugin

import java.util.Locale

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.commands.IssueCommandProvider
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
open class CustomFieldsCommandProvider : IssueCommandProvider {

    companion object {
        /**
         * Compared against the value type lowercased with the root locale, so entries must be
         * lowercase.
         */
        val EXCLUDE_TYPES = setOf("text", "string")
    }

    override fun getCommands(issue: XdEntity): Collection<String> {
        // Throws ClassCastException for any entity that is not an issue.
        val localIssue = issue as XdIssue
        val currentUser = xdLoggedInUser
        return customFieldsSecurity.getPermittedProjectCustomFields(currentUser, Security.CustomFieldsAccess.SORTED_READ)
                .query(eq(XdProjectCustomField::project, localIssue.project))
                .asIterable()
                .filter { it.isAccessibleInIssue(Operation.UPDATE, localIssue, currentUser) }
                .filter { field ->
                    field.isVisibleInIssue(localIssue)
                            && !EXCLUDE_TYPES.contains(field.prototype.type.valueType.toLowerCase(Locale.ROOT))
                            && !fieldHasDefaultValueInIssue(localIssue, field)
                }
                .map { field ->
                    // One "<field name> <value>" pair per value, joined into a single command
                    val renderer = field.valueRenderer
                    // For a field named Tags with values a and b, this yields "Tags a Tags b".
                    field.prototype.type
                            .getValues(localIssue, (field.prototype as XdAbstractCustomFieldPrototype))
                            .map { renderer.render(it, DetalizationLevel.COMMAND).let { value -> "${field.prototype.name} $value" } }
                            .joinToString(separator = " ")
                }
    }

    /**
     * Compares as sets, so order and duplicates don't matter; an issue with no values matches a
     * field whose defaults are empty.
     */
    private fun fieldHasDefaultValueInIssue(issue: XdIssue, field: XdProjectCustomField): Boolean {
        val issueValue = field.prototype.getValues(issue).toSet()
        val defaultValue = field.getDefaultValues().toSet()
        return issueValue == defaultValue
    }
}
