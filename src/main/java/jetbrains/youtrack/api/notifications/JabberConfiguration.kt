package jetbrains.youtrack.api.notifications

/**
 * The settings Jabber messages are sent with.
 */
interface JabberConfiguration
