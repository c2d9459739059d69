package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.security.issueSecurityService

/**
 * Requires read access to the issue and attachment-create permission in its project. The
 * permission check is skipped when the issue is not readable.
 */
fun XdIssue.canCreateAttachment(user: XdUser = xdLoggedInUser): Boolean {
    return issueSecurityService.isAccessible(this, Operation.READ, user) &&
            user.hasPermission(XdIssueAttachment.entityType, Operation.CREATE, project)
}
