/*
 * Reports whether the web interface has recent activity, meaning any open event-source connection
 * or any HTTP session accessed within the timeout.
 */
package jetbrains.charisma.maintenance.telemetry

import javax.servlet.http.HttpSession

import jetbrains.charisma.main.webrSessionListener
import jetbrains.youtrack.eventSource.eventSourceBus

/**
 * timeout is compared with a difference of millisecond timestamps, and the default is 300 * 60 =
 * 18000.
 */
fun hasWebActivity(timeout: Long = 300 * 60): Boolean {
    if (eventSourceBus.hasConnections()) return true

    val sessions: MutableList<HttpSession?> = webrSessionListener.copiedSessions
    // Checks the listener's copied session list; with the default, a session accessed 5000 ms ago
    // counts and one accessed 20000 ms ago does not.
    return sessions.any { session: HttpSession? ->
        val time = System.currentTimeMillis() - session!!.lastAccessedTime
        time < timeout
    }
}
