package jetbrains.youtrack.api.notifications

/**
 * What a notification's template is filled with.
 */
interface NotificationData
