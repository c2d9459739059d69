package jetbrains.youtrack.api.timeTracking

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * Time tracking of issues.
 */
interface TimeTrackingProvider {
    /**
     * The projects that track time.
     */
    val relatedProjects: Iterable<XdProject>
}

val timeTrackingProvider: TimeTrackingProvider
    get() = ServiceLocator.getBean("timeTrackingProvider") as TimeTrackingProvider
