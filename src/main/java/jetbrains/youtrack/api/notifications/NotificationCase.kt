package jetbrains.youtrack.api.notifications

/**
 * A kind of event users are notified of.
 */
interface NotificationCase
