package jetbrains.youtrack.persistent.listeners

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Removes what belongs to a project before the project itself is deleted.
 */
interface ProjectDeleteHandler {
    /** Handlers run from the lowest priority to the highest. */
    val priority: Int

    fun handleDelete(project: XdProject)
}

/**
 * Runs every [ProjectDeleteHandler] bean in the order of their priorities.
 */
@Component("projectDeleteHandlers")
class ProjectDeleteHandlers {
    @Autowired(required = false)
    private var handlers: List<ProjectDeleteHandler> = emptyList()

    fun handleDelete(project: XdProject) {
        handlers.sortedBy { it.priority }.forEach { it.handleDelete(project) }
    }
}

val projectDeleteHandlers: ProjectDeleteHandlers
    get() = ServiceLocator.getBean("projectDeleteHandlers") as ProjectDeleteHandlers
