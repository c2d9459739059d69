// Stands in for the web framework's session listener: keeps the live sessions and tells the principal manager when one ends.
package jetbrains.mps.webr.runtime.session

import java.util.concurrent.ConcurrentHashMap
import javax.servlet.http.HttpSession
import javax.servlet.http.HttpSessionEvent
import javax.servlet.http.HttpSessionListener
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.springframework.configuration.runtime.ServiceLocator
import mu.KLogging
import org.springframework.stereotype.Component
import webr.framework.controller.WebLocalScope

@Component("webrSessionListener")
class WebrSessionListenerImpl : HttpSessionListener {
    private val sessions = ConcurrentHashMap.newKeySet<HttpSession>()

    /**
     * A copy of the sessions alive now.
     */
    val copiedSessions: MutableList<HttpSession?>
        get() = ArrayList(sessions)

    override fun sessionCreated(event: HttpSessionEvent) {
        sessions.add(event.session)
    }

    override fun sessionDestroyed(event: HttpSessionEvent) {
        val session = event.session
        sessions.remove(session)
        val outer = WebLocalScope.getContainerDontCreate()
        WebLocalScope.setLocalBeanContainer(WebLocalScope.getContainer(session.servletContext))
        try {
            (ServiceLocator.getOptionalBean("principalManager") as? PrincipalManager)?.unsetServerPrincipal(session)
        } catch (e: Exception) {
            logger.warn(e) { "Failed to log out the principal of session ${session.id}" }
        } finally {
            if (outer != null) WebLocalScope.setLocalBeanContainer(outer) else WebLocalScope.removeLocalBeanContainer()
        }
    }

    companion object : KLogging()
}
