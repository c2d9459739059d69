package jetbrains.youtrack.api.notifications

import javax.mail.internet.MimeMessage

/**
 * Told whether a message has been sent.
 */
interface MailSendListener {
    fun sent(message: MimeMessage, messageId: String?)

    fun failed(e: Throwable)
}
