/*
 * Builds an issue query from a parse result. Chained setter calls each set one flag and return the
 * same builder, and issues() then reads all the flags at once. issues() picks the user, fetches
 * matching issues from the parse result, narrows them by the unresolved and time-tracking flags,
 * and optionally sorts them. In secure mode it also passes the query through the permissions
 * object, together with readable, positive and invisible projects. sort() and secure() have no way
 * to be switched back off once called.
 */
package jetbrains.charisma.parser.search

import jetbrains.charisma.parser.parseResultUtil
import jetbrains.charisma.persistence.security.PermissionsImpl
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.parser.RequestBuilder
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.inEntities
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import mu.KLogging

class RequestBuilderImpl(
        private val permissions: PermissionsImpl,
        private val parseResult: IParseResult,
        private val context: IContext) : RequestBuilder {

    /**
     * When left null, issues() falls back to the logged-in user.
     */
    private var me: XdUser? = null

    private var sorted = false

    private var secured = false

    private var unresolvedOnly = false

    private var withTimeTrackingOnly = false

    override fun me(me: XdUser): RequestBuilder {
        this.me = me
        return this
    }

    override fun sort(): RequestBuilder {
        sorted = true
        return this
    }

    override fun unresolvedOnly(value: Boolean): RequestBuilder {
        unresolvedOnly = value
        return this
    }

    override fun withTimeTrackingOnly(value: Boolean): RequestBuilder {
        withTimeTrackingOnly = value
        return this
    }

    override fun secure(): RequestBuilder {
        secured = true
        return this
    }

    override fun issues(): XdQuery<XdIssue> {

        // A user set through me() takes precedence, and the same user drives both fetching and the
        // permission checks.
        val user = me ?: xdLoggedInUser

        if (secured) {
            val (source, positiveProjects) = parseResult.getIssuesAndPositiveProjects(context, user)
            val invisible = invisibleFieldProjectsProvider.getPrivateProjects(parseResult.getAst(), context, user)
            // Readable projects are those where the user holds READ_ISSUE, minus the projects
            // invisibleFieldProjectsProvider reports as private for this query's AST.
            val readProjects = (security.getProjectsUnordered(user, Permission.READ_ISSUE, false)) - invisible
            val nonDraftIssues = permissions.excludeDraftsAndDeleted(source)
            // Unresolved filtering runs first, then time tracking; sorting comes after, so it
            // works on the already narrowed query.
            val withFiltersApplied = filterTimeTracking(filterUnresolved(nonDraftIssues))
            val maybeSortedIssues = if (sorted) parseResultUtil.sort(withFiltersApplied, parseResult, context) else withFiltersApplied
            return permissions.apply(user, maybeSortedIssues, readProjects, positiveProjects, invisible)
        } else {
            // The unsecured path uses getIssues instead of the positive-projects variant and skips
            // draft exclusion and permissions.apply entirely.
            val issues = filterTimeTracking(filterUnresolved(parseResult.getIssues(context, user)))
            return if (sorted) parseResultUtil.sort(issues, parseResult, context) else issues
        }
    }

    private fun filterUnresolved(issues: XdQuery<XdIssue>) =
            if (unresolvedOnly && !parseResultUtil.shouldIgnoreUnresolvedSetting(parseResult))
                issues.query(XdIssue::resolved eq null)
            else
                issues

    private fun filterTimeTracking(issues: XdQuery<XdIssue>): XdQuery<XdIssue> {
        if (withTimeTrackingOnly) {
            // Keeps only issues whose project appears in the time tracking provider's related
            // projects, materialised into a list first.
            return issues.query(XdIssue::project inEntities timeTrackingProvider.relatedProjects.toList())
        }
        return issues
    }

    companion object : KLogging()
}
