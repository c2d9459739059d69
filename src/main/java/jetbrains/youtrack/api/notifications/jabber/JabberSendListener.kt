package jetbrains.youtrack.api.notifications.jabber

/**
 * Told whether a Jabber message has been sent.
 */
interface JabberSendListener {
    fun sent(messageIds: List<String>)

    fun failed(e: Throwable)
}
