package jetbrains.charisma.maintenance.telemetry

import javax.servlet.http.HttpSession
import jetbrains.charisma.main.webrSessionListener
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.eventSource.SubscribedUsersAware
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Tells whether a user is online: subscribed to live updates, or signed in through a web session
 * used within the last [onlineTimeoutMillis].
 */
@Component("sessionManager")
class SessionManager {

    @Autowired(required = false)
    var onlineUsersAware: Collection<SubscribedUsersAware> = emptyList()

    var onlineTimeoutMillis: Long = DEFAULT_ONLINE_TIMEOUT_MILLIS

    fun isOnline(user: XdUser): Boolean {
        val id = user.entityId
        if (onlineUsersAware.any { id.localId in it.onlineUsers }) return true
        val principal = id.toString()
        val now = System.currentTimeMillis()
        return webrSessionListener.copiedSessions.any { session ->
            session != null && isRecent(session, now) && principalManager.getPrincipalRaw(session)?.toString() == principal
        }
    }

    /** A session already invalidated counts as not recent. */
    private fun isRecent(session: HttpSession, now: Long): Boolean =
            try {
                now - session.lastAccessedTime < onlineTimeoutMillis
            } catch (e: IllegalStateException) {
                false
            }

    companion object {
        const val DEFAULT_ONLINE_TIMEOUT_MILLIS: Long = 5 * 60 * 1000
    }
}
