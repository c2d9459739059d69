/*
 * Keeps the current and peak online-user counts, which are recomputed only when invalidate is
 * called by the scheduled job.
 */
package jetbrains.youtrack.eventSource

import java.util.concurrent.atomic.AtomicInteger

import jetbrains.youtrack.core.annotations.LocalScoped

import kotlin.math.max
import kotlin.math.min

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service @LocalScoped
open class OnlineUsersCounter {
    private val onlineUsers = AtomicInteger(0)
    /**
     * This is a high-water mark that invalidate never lowers.
     */
    private val maxOnlineUsers = AtomicInteger(0)

    @Autowired
    lateinit var onlineUsersAware: Collection<SubscribedUsersAware>

    fun getOnlineUsersCount(): Int = onlineUsers.get()
    fun getMaxOnlineUsersCount(): Int = maxOnlineUsers.get()

    /**
     * Users from every SubscribedUsersAware bean are merged into a set, so a user reported twice
     * counts once. The result is capped by the live connection count: 5 users with 3 connections
     * give 3, and 2 users with 10 connections give 2.
     */
    internal fun invalidate() {
        val onlineUsersSet = onlineUsersAware.flatMap { it.onlineUsers }.toSet()
        val connectionsCount = eventSourceBus.getConnectionsCount()
        val effectiveOnlineUsers = min(onlineUsersSet.size, connectionsCount.toInt())
        maxOnlineUsers.set(max(maxOnlineUsers.get(), effectiveOnlineUsers))
        onlineUsers.set(effectiveOnlineUsers)
    }
}
