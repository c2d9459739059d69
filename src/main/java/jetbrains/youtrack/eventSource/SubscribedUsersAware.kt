/*
 * Lets a component report its online users as Long values.
 */
package jetbrains.youtrack.eventSource

interface SubscribedUsersAware {
    val onlineUsers: Collection<Long>
}
