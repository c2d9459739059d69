/*
 * Supplies a project's issues for custom ordering. It builds a query of the project's issues,
 * narrowed to unresolved ones when unresolvedOnly is set. The result can be sorted by the updated
 * field and filtered by the user's read permissions. getQuery returns the search text that selects
 * the same project.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.keyword.predefinedFieldUpdated
import jetbrains.charisma.parser.parseResultUtil
import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.charisma.parser.search.FieldSort
import jetbrains.charisma.persistence.security.PermissionsImpl
import jetbrains.charisma.persistent.permissions
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

open class ProjectOrderedIssuesProvider(project: XdProject, unresolvedOnly: Boolean)
    : OrderedIssuesProvider<XdProject>(project, unresolvedOnly){

    override fun getIssues(user: XdUser, context: IContext, secure: Boolean, sort: Boolean): Iterable<Entity> {
        var issues = XdIssue.query(XdIssue::project eq issueFolder)
        if (unresolvedOnly) {
            issues = issues.query(XdIssue::resolved eq null)
        }

        if (sort) {
            // Sorting uses the predefined updated field with a null direction argument.
            issues = parseResultUtil.sort(issues, listOf(FieldSort(predefinedFieldUpdated, null)), context)
        }
        if (secure) {
            // With PermissionsImpl, drafts and deleted issues are excluded and the result is
            // checked against the projects where the user has READ_ISSUE, with this project's id
            // passed in. Any other implementation uses its generic apply.
            return when (val perms = permissions) {
                is PermissionsImpl -> perms.apply(user, perms.excludeDraftsAndDeleted(issues),
                        security.getProjectsUnordered(user, Permission.READ_ISSUE, false), setOf(issueFolder.entityId), emptySet())
                else -> perms.apply(user, issues)
            }.entityIterable
        } else {
            // The unsecured path returns the raw project query, with no permission or draft
            // filtering.
            return issues.entityIterable
        }
    }



    override fun getQuery(): String {
        return queryBuilderProvider.createBuilder().appendProject(issueFolder).toQuery()
    }
}
