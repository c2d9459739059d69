/*
 * Spring configuration makes a UTF-8 JavaMailSenderImpl and a blank SimpleMailMessage template.
 * MailingServiceImpl queues each send on one daemon thread. Custom services share that queue, so
 * messages from every sender go out one at a time. Listener callbacks run on that thread.
 */
package jetbrains.youtrack.api.notifications

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.annotation.PreDestroy
import javax.mail.internet.MimeMessage
import jetbrains.youtrack.core.annotations.LocalScoped
import mu.KLogging
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.mail.SimpleMailMessage
import org.springframework.mail.javamail.JavaMailSender
import org.springframework.mail.javamail.JavaMailSenderImpl
import org.springframework.stereotype.Service
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * Sends mail in the background, one message after another.
 */
interface MailingService {
    /**
     * A service that sends through [mailSender] instead of the configured sender.
     */
    fun createCustomService(mailSender: JavaMailSender): MailingService

    /**
     * In MailingServiceImpl this returns before the message is sent; the outcome reaches only the
     * listener.
     */
    fun send(message: MimeMessage, listener: MailSendListener?)

    fun createMimeMessage(): MimeMessage
}

/**
 * The sender the SMTP settings configure, and the message template that carries the sender address.
 */
@Configuration
open class MailSenderConfiguration {
    /**
     * UTF-8 is the default encoding for messages this sender creates.
     */
    @Bean("mailSender")
    @LocalScoped
    open fun mailSender() = JavaMailSenderImpl().apply { defaultEncoding = Charsets.UTF_8.name() }

    @Bean("templateMessage")
    @LocalScoped
    open fun templateMessage() = SimpleMailMessage()
}

@LocalScoped
@Service("mailingService")
class MailingServiceImpl(@Qualifier("mailSender") private val mailSender: JavaMailSender) : MailingService {
    /**
     * A var so that createCustomService can give a new instance this executor. Daemon, so a
     * waiting queue does not keep the JVM running.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "Mail sender").apply { isDaemon = true } }

    /**
     * The custom service sends through its own sender but queues on this executor, so its messages
     * wait behind this service's.
     */
    override fun createCustomService(mailSender: JavaMailSender): MailingService =
        MailingServiceImpl(mailSender).also { it.executor = executor }

    override fun createMimeMessage(): MimeMessage = mailSender.createMimeMessage()

    override fun send(message: MimeMessage, listener: MailSendListener?) {
        executor.execute {
            try {
                // Runs on the mail thread. Any Exception here goes to the log and the listener,
                // not to the caller of send.
                mailSender.send(message)
                // The ID is read after sending, so it is the one the message carried when sent.
                listener?.sent(message, message.messageID)
            } catch (e: Exception) {
                // allRecipients may be null; the log then reads "null".
                logger.warn(e) { "Failed to send mail to ${message.allRecipients?.joinToString()}" }
                listener?.failed(e)
            }
        }
    }

    @PreDestroy
    fun shutdown() {
        // Queued messages still run, but later execute calls are rejected. Custom services lose
        // sending too, since they share this executor.
        executor.shutdown()
    }

    companion object : KLogging()
}
