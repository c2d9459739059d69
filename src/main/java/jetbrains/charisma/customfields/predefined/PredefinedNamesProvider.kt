/*
 * Maps the non-localized names of the type, priority, assignee and state fields to their names in
 * the server locale, offering them as predefined queries.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.youtrack.api.l10n.PredefinedQueriesProvider
import jetbrains.youtrack.core.l10n.localizer

import org.springframework.stereotype.Component

@Component
open class PredefinedNamesProvider : PredefinedQueriesProvider {

    override fun getPredefinedQueries(): Map<String, String> {
        // Keys stay the same in every locale; only the values follow localizer.serverLocale.
        return mapOf(
                issueType.nonLocalizedFieldName to issueType.getFieldName(localizer.serverLocale),
                issuePriority.nonLocalizedFieldName to issuePriority.getFieldName(localizer.serverLocale),
                issueAssignee.nonLocalizedFieldName to issueAssignee.getFieldName(localizer.serverLocale),
                issueState.nonLocalizedFieldName to issueState.getFieldName(localizer.serverLocale)
        )
    }
}
