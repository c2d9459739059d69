/*
 * Removes a project's issues and then its issue keys when the project is deleted. Both lookups
 * query by the project reference, and each match is deleted through
 * processInBatchesReducingSequence, with a progress message template that names the project.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.listeners.ProjectDeleteHandler
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class IssueProjectDeleteHandler : ProjectDeleteHandler {

    override val priority: Int
        get() = Int.MAX_VALUE - 1

    override fun handleDelete(project: XdProject) {
        // The name is read once, before any deletion, and reused in both message templates.
        val projectName = project.name
        XdIssue.query(XdIssue::project eq project).processInBatchesReducingSequence(
                "%d issues deleted in project $projectName",
                250
        ) {
            it.delete()
        }

        XdIssueKey.query(XdIssueKey::project eq project).processInBatchesReducingSequence(
                "%d issue keys deleted in project $projectName",
                1000
        ) {
            it.delete()
        }
    }
}
