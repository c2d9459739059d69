/*
 * Resolves issue numbers typed after one project's key into issue field values. getValues looks up
 * the single issue whose id is the key followed by the number, and getDescendantValues lists
 * issues whose number starts with the typed digits. Both return nothing when projectMatcher
 * reports the project invalid, and both wrap results in IssueIdFieldValueImpl.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.persistent.permissions
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IPredicate
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.sortedBy

class IssueIdFieldValue(private val key: String, internal val project: XdProject) : LongPrefixIterable<IFieldValue<XdIssue>>() {
    private val projectMatcher = IssueIdProjectMatcher(project)

    class IssueIdFieldValueImpl(issue: XdIssue) : BaseIssueIdFieldValue(issue)

    override fun getValues(number: Long): Sequence<IFieldValue<XdIssue>> {
        if (!projectMatcher.isValid()) return emptySequence()
        // Plain concatenation, e.g. key X- and number 42 give X-42.
        val id = this.key + number
        val idCache = issueIdCache
        // The lookup by full id is tried first, then project and number; null from both gives an
        // empty sequence.
        val result = idCache.fromId(id)
                ?: idCache.fromProjectAndId(number, project, id)
        return result?.let { toFieldValue(sequenceOf(it.toXd<XdIssue>())) } ?: emptySequence()
    }

    override fun getDescendantValues(number: Long): Sequence<IFieldValue<XdIssue>> {
        if (!projectMatcher.isValid()) return emptySequence()
        // Zero or negative numbers list every project issue sorted by updated time instead of a
        // prefix search.
        val descendantIssues = if (number > 0L) {
            project.getIssuesByNumberPrefix(number)
        } else {
            project.issues.sortedBy(XdIssue::updated)
        }
        return toFieldValue(
                permissions.excludeDraftsAndDeleted(descendantIssues).asSequence()
        )
    }

    private fun toFieldValue(issues: Sequence<XdIssue>): Sequence<IFieldValue<XdIssue>> = issues.map { issue -> IssueIdFieldValueImpl(issue) }

    /**
     * A null predicate accepts; otherwise the predicate is tested against the project matcher, not
     * against an issue.
     */
    override fun matches(predicate: IPredicate?) = predicate == null || predicate.matches(projectMatcher)
}
