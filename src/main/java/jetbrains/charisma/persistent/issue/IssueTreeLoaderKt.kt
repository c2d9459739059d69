/*
 * Resolves a sub-query, parsed within the provider's issueFolder, into an XdQuery of issues, then
 * narrows it step by step: unresolved-only filtering, permission filtering, then sorting. Each
 * step reassigns `issues`.
 */
@file:JvmName("IssueTreeLoaderKt")

package jetbrains.charisma.persistent.issue

import jetbrains.charisma.parser.parseResultUtil
import jetbrains.charisma.persistent.parser
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.persistent.sortOrder.OrderedIssuesProvider
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

fun OrderedIssuesProvider<*>.getIssuesWithSubQuery(user: XdUser, context: IContext, secure: Boolean, sort: Boolean, subQuery: String): XdQuery<XdIssue> {
    val parseResult = parser.parse(listOf(issueFolder), subQuery, context)
    var issues = parseResult.getIssues(context, user)
    // The unresolved filter applies only when the provider asks for it and the parse result does
    // not say to ignore that setting.
    if (unresolvedOnly && !parseResultUtil.shouldIgnoreUnresolvedSetting(parseResult)) {
        issues = issues.query(XdIssue::resolved eq null)
    }
    if (secure) {
        issues = permissions.apply(user, issues)
    }
    // When relevance sorting applies, the order from getIssues is kept and parseResultUtil.sort is
    // skipped.
    if (sort && !parseResultUtil.shouldSortByRelevance(user, parseResult, issueFolder)) {
        issues = parseResultUtil.sort(issues, parseResult, context)
    }
    return issues
}
