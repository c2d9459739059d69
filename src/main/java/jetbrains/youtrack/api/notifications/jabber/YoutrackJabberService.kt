package jetbrains.youtrack.api.notifications.jabber

/**
 * Sends Jabber (XMPP) messages with the configuration it was given.
 */
interface YoutrackJabberService {
    fun send(account: String, body: String, listener: JabberSendListener?)
}
