package jetbrains.youtrack.persistent.issue

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.charisma.plugin.IssueResolvedStatusProvider
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

/** Marks the issue updated now by the logged-in user; system users leave no mark. */
fun XdIssue.update() {
    updated = System.currentTimeMillis()
    xdLoggedInUserOrNull?.takeIf { !it.isSystem }?.let { updatedBy = it }
}

/**
 * Sets the resolved date of the issue by the states of its fields: now when it became resolved,
 * none when it is no longer resolved. An issue that became resolved loses the tags that are taken
 * off on resolve.
 */
fun updateResolvedDateAndUntag(issue: XdIssue) {
    val provider = ServiceLocator.getBean("issueResolvedStatusProvider") as IssueResolvedStatusProvider
    val resolved = provider.isResolved(issue)
    if (resolved == issue.isResolved) return
    issue.resolved = if (resolved) System.currentTimeMillis() else null
    if (resolved) {
        issue.tags.query(XdIssueTag::untagOnResolve eq true).toList().forEach { it.untagIssue(issue) }
    }
}
