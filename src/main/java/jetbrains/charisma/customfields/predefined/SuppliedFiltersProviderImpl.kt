/*
 * Lists the parser fields of assignee, priority and state that can serve as supplied filters for a
 * folder. A field is dropped when it has no prototype. Fields without a parser field are omitted.
 */
package jetbrains.charisma.customfields.predefined

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.config.SuppliedFiltersProvider
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation

import org.springframework.stereotype.Component

@Component("suppliedFiltersProvider")
open class SuppliedFiltersProviderImpl : SuppliedFiltersProvider {
    override fun getSuppliedFilters(xdIssueFolder: XdIssueFolder?): List<IField> {
        return listOf(issueAssignee, issuePriority, issueState).
            filter {
                when {
                    it.prototypeNullable == null -> false
                    // A null or non-project folder keeps every field with a prototype; a project
                    // keeps only fields it has and grants READ on.
                    xdIssueFolder !is XdProject -> true
                    else -> it.prototypeNullable?.
                                getProjectCustomField(xdIssueFolder as XdProject).
                                let {it != null && it.isAccessible(Operation.READ)}
            }
        }.mapNotNull { it.parserField }
    }
}
