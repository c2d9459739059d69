// Stand-in for the time-tracking plug-in, which is no part of this program: no project tracks time.
package jetbrains.youtrack.api.timeTracking

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import org.springframework.stereotype.Component

/**
 * Time tracking is no part of this server, so no project tracks time.
 */
@Component("timeTrackingProvider")
class NoTimeTrackingProvider : TimeTrackingProvider {
    override val relatedProjects: Iterable<XdProject> get() = emptyList()
}
