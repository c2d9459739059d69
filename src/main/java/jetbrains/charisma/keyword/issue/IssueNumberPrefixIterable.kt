/*
 * Turns a typed number into issue suggestions. For the number parsed by LongPrefixIterable, it
 * queries issues with that numberInProject in every project, drops drafts and deleted issues
 * through permissions, sorts them by project name and wraps each one as a non-primary field value.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.persistent.permissions
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IPredicate
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence

class IssueNumberPrefixIterable : LongPrefixIterable<IFieldValue<*>>() {

    /**
     * A matcher with no project, passed to predicates in matches so that a predicate can reject
     * issue-number values before any query runs.
     */
    private val projectMatcher: IFieldValue<*> = IssueIdProjectMatcher(null)

    override fun getValues(number: Long): Sequence<IFieldValue<*>> {
        // Zero, for example from input "0" or "00", gives no values, because only positive numbers
        // are looked up.
        return if (number > 0) {
            toFieldValue(
                XdIssue.query(XdIssue::numberInProject eq number))
        } else {
            emptySequence()
        }
    }

    override fun getDescendantValues(number: Long) = getValues(number)

    override fun matches(predicate: IPredicate?): Boolean {
        return predicate == null || predicate.matches(projectMatcher)
    }

    private fun toFieldValue(issues: XdQuery<XdIssue>): Sequence<IFieldValue<*>>  {
        return permissions.excludeDraftsAndDeleted(issues).sortedBy(XdIssue::project, XdProject::name).asSequence().map { IssueSuggestableFieldValue(it) }
    }

    /**
     * The start falls back to 1 when the issue or its project short name is null. For example, the
     * short name "AB" gives a start of 2.
     */
    class IssueSuggestableFieldValue(issue: XdIssue) : BaseIssueIdFieldValue(issue) {
        // Matching starts after the project short name prefix
        override val matchingStart get() = issue?.project?.shortName?.length ?: 1
        override fun isPrimary() = false
    }

}
