package jetbrains.charisma.plugin

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.persistent.cleanup.issue.BeforeDeleteIssueAppLifecycleListener
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.annotation.AnnotationAwareOrderComparator
import org.springframework.stereotype.Component

/**
 * Starts every [AppLifecycleListener] bean once the application is up, in their order (listeners
 * the issue clean-up relies on first), and stops them in reverse order at shutdown. On the first
 * start of a new database their [AppLifecycleListener.firstStart] runs before.
 */
@Component("appLifecycleListeners")
class AppLifecycleListeners {
    @Autowired(required = false)
    private var listeners: List<AppLifecycleListener> = emptyList()

    private val ordered: List<AppLifecycleListener>
        get() = listeners.sortedWith(AnnotationAwareOrderComparator.INSTANCE)
                .sortedBy { if (it is BeforeDeleteIssueAppLifecycleListener) 0 else 1 }

    fun start() {
        val firstRun = transactional { xdApplicationMetaData.isApplicationFirstRun }
        ordered.forEach {
            logger.debug { "Starting ${it.javaClass.name}" }
            transactional { _ ->
                if (firstRun) it.firstStart()
                it.start()
            }
        }
    }

    fun stop() {
        ordered.asReversed().forEach {
            try {
                it.stop()
            } catch (e: Exception) {
                logger.error(e) { "Failed to stop ${it.javaClass.name}" }
            }
        }
    }

    companion object : KLogging()
}
