/*
 * Top-level helpers: a locator-backed accessor for the comment security service and the
 * comment-read check it relies on.
 */
@file:JvmName("IssueCommentSecurityServiceImplKt")

package jetbrains.youtrack.persistent.security

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdIssueComment

val issueCommentSecurityService: IssueCommentSecurityServiceImpl
    get() = ServiceLocator.getBean("issueCommentSecurityService") as IssueCommentSecurityServiceImpl

/**
 * With a project, the cached per-project READ check on comments decides. With a null project, the
 * user's global READ_COMMENT permission decides.
 */
fun XdUser.canReadComments(project: XdProject?, securityCache: SecurityCache) = project?.let { securityCache.hasPermission(XdIssueComment.entityType, Operation.READ, it, this) }
        ?: hasPermission(Permission.READ_COMMENT)
