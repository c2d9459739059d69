/*
 * When a project is deleted, every user profile whose filterFolder is that project has the field
 * set to null, and the matching profiles are processed in batches.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.listeners.ProjectDeleteHandler
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.filter
import org.springframework.stereotype.Component

@Component
class ProfileCleanupProjectDeleteHandler : ProjectDeleteHandler {

    override val priority: Int
        get() = Int.MAX_VALUE

    override fun handleDelete(project: XdProject) {
        XdUserProfile.filter {
            it.filterFolder eq project
        }.processInBatches { it.filterFolder = null }
    }
}
