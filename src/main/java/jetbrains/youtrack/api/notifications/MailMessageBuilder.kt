/*
 * Collects recipients, sender, reply-to, subject, texts and headers in fields. send turns them
 * into a MIME message made by the service and passes it on with the listener. The service must be
 * set before send is called.
 */
package jetbrains.youtrack.api.notifications

import javax.mail.internet.InternetAddress
import org.springframework.mail.javamail.MimeMessageHelper

/**
 * Builds a message with a plain-text and an HTML body and hands it to [service] for sending.
 */
class MailMessageBuilder(private val listener: MailSendListener?) {
    var service: MailingService? = null
    var subject: String? = null
    var replyTo: String? = null

    private val to = ArrayList<InternetAddress>()
    private var from: InternetAddress? = null
    private var plainText = ""
    private var htmlText: String? = null
    private val headers = LinkedHashMap<String, String?>()

    fun addTo(address: String, personal: String?) {
        to += InternetAddress(address, personal, Charsets.UTF_8.name())
    }

    fun setFrom(address: String?, personal: String?) {
        // A null address clears the sender, so no From is set on the message.
        from = address?.let { InternetAddress(it, personal, Charsets.UTF_8.name()) }
    }

    fun setText(plainText: String, htmlText: String?) {
        this.plainText = plainText
        this.htmlText = htmlText
    }

    fun addCustomHeader(name: String, value: String?) {
        // The same name given twice keeps only the last value; names keep the order they were
        // first added in.
        headers[name] = value
    }

    fun send() {
        val service = service ?: throw IllegalStateException("No mailing service to send with")
        val message = service.createMimeMessage()
        // The message is multipart only when HTML text is set. The two-text setText below needs
        // multipart mode, which MimeMessageHelper checks.
        val helper = MimeMessageHelper(message, htmlText != null, Charsets.UTF_8.name())
        helper.setTo(to.toTypedArray())
        from?.let { helper.setFrom(it) }
        replyTo?.let { helper.setReplyTo(it) }
        helper.setSubject(subject ?: "")
        // With HTML the plain and HTML texts go in as alternatives; without it the message has the
        // plain text only.
        htmlText?.let { helper.setText(plainText, it) } ?: helper.setText(plainText)
        // Runs after the helper, so setHeader replaces any header the helper already wrote under
        // the same name.
        headers.forEach { (name, value) -> message.setHeader(name, value) }
        service.send(message, listener)
    }
}
