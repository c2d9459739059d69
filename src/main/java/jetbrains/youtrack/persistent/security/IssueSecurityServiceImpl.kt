/*
 * Decides whether a user may perform an operation on an issue, and narrows issue queries to the
 * issues that pass. filterAccessible returns the query unchanged for system and service users. For
 * anyone else it checks each issue with isAccessible and builds a new query from the entities that
 * pass. isAccessible first applies the draft rules, then rejects deleted issues, then resolves the
 * project. When no project can be found, only the reporter is allowed. Otherwise
 * isAccessibleNonDraft combines ownership with permission lookups through the given SecurityCache.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.SecurityCompatible
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.getSafe
import org.springframework.stereotype.Service

@Service("issueSecurityService")
class IssueSecurityServiceImpl : XdEntitySecurityService<XdIssue> {
    override val xdEntityType: XdEntityType<XdIssue> = XdIssue
    override val createPermission = Permission.CREATE_ISSUE

    override fun filterAccessible(xdEntities: XdQuery<XdIssue>, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): XdQuery<XdIssue> {
        // The bypass skips the per-issue iteration, so for these users the draft rules in
        // isAccessible are never applied here.
        return if (user.isSystem || user.isService) {
            xdEntities
        } else {
            // Loading every issue into memory and rebuilding a query costs one isAccessible call
            // per issue.
            xdEntities.asSequence()
                    .filter {
                        isAccessible(it, project, operation, user, securityCache)
                    }
                    .map {
                        it.entity
                    }.asIterable().asQuery(XdIssue)
        }
    }

    /**
     * The project is passed as null, so the overload below takes it from the issue itself.
     */
    fun isAccessible(issue: XdIssue, operation: Operation, user: XdUser = xdLoggedInUser) = isAccessible(issue, null, operation, user)

    override fun isAccessible(xdEntity: XdIssue, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): Boolean {
        // Drafts are checked before the system-user shortcut. Any user other than the draft owner
        // is refused, even a system user, and the owner may always delete.
        xdEntity.draftOwner?.let {
            if (it != user) {
                return false
            } else if (operation == Operation.DELETE) {
                return true
            }
        }
        if (!user.isSystem && !user.isService) {
            if (xdEntity.deleted) return false

            // The project argument wins over the issue's own project. If both are null, the result
            // is only whether the user is the reporter.
            val issueProject = project ?: getProjectSafe(xdEntity) ?: return user == xdEntity.getSafe(XdIssue::reporter)

            return isAccessibleNonDraft(xdEntity, operation, user, issueProject, securityCache)
        }
        return true
    }

    fun isAccessibleNonDraft(compatible: SecurityCompatible,
                             operation: Operation,
                             user: XdUser,
                             project: XdProject,
                             securityCache: SecurityCache = basicSecurityCache): Boolean {
        // An owner asking for READ, UPDATE, UPDATE_WATCHES, VIEW_WATCHERS or LINK passes with
        // CREATE permission alone, even without that operation's own permission.
        val ownIssue = compatible.permittedOwner == user
        if (ownIssue && isReporterOperationAllowedByCreate(operation)) {
            // reporter may perform safe operations on own issue
            // if allowed to create issues
            if (securityCache.hasPermission(XdIssue.entityType, Operation.CREATE, project, user)) {
                return true
            }
        }

        // should check the permission, even for reporter.
        return securityCache.hasPermission(XdIssue.entityType, operation, project, user) &&
                (ownIssue || isSecuredReadAccessible(compatible, user, project, securityCache))
    }

    private fun isReporterOperationAllowedByCreate(operation: Operation): Boolean {
        return operation === Operation.READ || operation === Operation.UPDATE || operation === Operation.UPDATE_WATCHES || operation === Operation.VIEW_WATCHERS || operation == Operation.LINK
    }

    override fun hasHiddenStuffReadAccess(user: XdUser, project: XdProject, securityCache: SecurityCache): Boolean {
        // Both permissions are required in the same project, so READ_HIDDEN_STUFF without
        // READ_ISSUE gives false.
        return securityCache.hasPermissionInProject(Permission.READ_HIDDEN_STUFF, project, user) &&
                securityCache.hasPermissionInProject(Permission.READ_ISSUE, project, user)
    }

    override fun getProjectSafe(xdEntity: XdIssue): XdProject? =
            xdEntity.getSafe(XdIssue::project)
}
