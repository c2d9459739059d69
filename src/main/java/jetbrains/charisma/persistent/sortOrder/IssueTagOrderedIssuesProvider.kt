/*
 * Builds a tag's issue set in steps: drafts dropped, resolved issues dropped on request, sorted
 * most recently updated first, then filtered by the user's permissions when secure. Its query is
 * the tag's search clause.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.charisma.persistent.permissions
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy

/**
 * The issues of a tag, in the order the tag keeps.
 */
open class IssueTagOrderedIssuesProvider(tag: XdIssueTag, unresolvedOnly: Boolean)
    : OrderedIssuesProvider<XdIssueTag>(tag, unresolvedOnly) {

    override fun getIssues(user: XdUser, context: IContext, secure: Boolean, sort: Boolean): Iterable<Entity> {
        // draftOwner eq null keeps only issues that are not drafts.
        var issues = issueFolder.issues.query(XdIssue::draftOwner eq null)
        if (unresolvedOnly) {
            issues = issues.query(XdIssue::resolved eq null)
        }
        if (sort) {
            // asc = false puts the most recently updated issue first.
            issues = issues.sortedBy(XdIssue::updated, asc = false)
        }
        if (secure) {
            // Applied last, to the already narrowed and sorted set.
            issues = permissions.apply(user, issues)
        }
        return issues.entityIterable
    }

    override fun getQuery(): String = queryBuilderProvider.createBuilder().appendTag(issueFolder).toQuery()
}
