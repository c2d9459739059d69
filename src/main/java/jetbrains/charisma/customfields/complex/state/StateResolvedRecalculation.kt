/*
 * Keeps the resolved timestamp of every issue in a project in line with what its state fields now
 * say. When an issue becomes resolved, it gets one shared current time; when it stops being
 * resolved, the timestamp is cleared. Work runs in batches of 1000 issues.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.predefined.IssueResolvedStatusProviderImpl
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

fun recalculateResolvedDate(project: XdProject) {
    val provider = ServiceLocator.getBean("issueResolvedStatusProvider") as IssueResolvedStatusProviderImpl
    val stateProjectFields = provider.findStateProjectFields(project)

    // This is read once, so every issue resolved in this run gets the same timestamp.
    val now = System.currentTimeMillis()
    XdIssue.query(XdIssue::project eq project).processInBatches("Verified resolved date in %d issues in ${project.shortName}", 1000) { issue ->
        val oldStatus = issue.resolved != null
        val newStatus = provider.isResolvedByStates(issue, stateProjectFields)
        // Issues whose status did not change keep their existing date, so a resolved issue keeps
        // the time it was first resolved.
        if (newStatus != oldStatus) {
            issue.resolved = if (newStatus) now else null
        }
    }
}
