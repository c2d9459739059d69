package jetbrains.youtrack.api.timeTracking

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import org.springframework.stereotype.Component

/**
 * Time tracking of issues.
 */
interface TimeTrackingProvider {
    /**
     * The projects that track time.
     */
    val relatedProjects: Iterable<XdProject>
}

/**
 * Time tracking is no part of this server, so no project tracks time.
 */
@Component("timeTrackingProvider")
class NoTimeTrackingProvider : TimeTrackingProvider {
    override val relatedProjects: Iterable<XdProject> get() = emptyList()
}

val timeTrackingProvider: TimeTrackingProvider
    get() = ServiceLocator.getBean("timeTrackingProvider") as TimeTrackingProvider
