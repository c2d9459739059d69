/*
 * Sends a test email using the current SMTP settings and answers a suspended REST request with the
 * result. sendEmail creates a fresh JavaMailSenderImpl, lets emailConfigurator configure it, and
 * wraps it in a custom mailing service. It then checks the SMTP host against the outbound
 * connection rules. In a new transaction it renders the subject and body templates for the
 * logged-in user and sends the message. A send listener writes success or the error into
 * EmailTestData, and resumeWithStatus resumes the AsyncResponse with that object as JSON.
 */
package jetbrains.charisma.persistent.globalSettings

import java.nio.charset.StandardCharsets
import java.util.Locale

import javax.ws.rs.BadRequestException
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.core.Response

import jetbrains.charisma.main.config.emailConfigurator
import jetbrains.charisma.main.config.SingleSmtpAddressWrapper
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.charisma.plugin.IPlainTextUtil
import jetbrains.mps.webr.rpc.rest.filter.runtime.TransactionalResourceFilter
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.notifications.MailMessageBuilder
import jetbrains.youtrack.api.notifications.MailSendListenerFactory
import jetbrains.youtrack.api.notifications.MailingService
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.notifications.notificationProvider
import jetbrains.youtrack.service.ConnectionToRemoteHostNotAllowedException
import jetbrains.youtrack.service.OutboundConnectionManager

import org.glassfish.jersey.server.ContainerRequest
import org.springframework.mail.MailSendException
import org.springframework.mail.SimpleMailMessage
import org.springframework.mail.javamail.JavaMailSenderImpl

/**
 * Looks up the mailing service bean by name; the cast throws if the bean has another type.
 */
fun getMailingService() = ServiceLocator.getBean("mailingService") as MailingService

// bean name is the class's simple name with a lower-case first letter
fun getOutboundConnectionManager() = OutboundConnectionManager::class.java.simpleName.let {
    // For example, "OutboundConnectionManager" becomes "outboundConnectionManager".
    ServiceLocator.getBean(it.take(1).toLowerCase(Locale.ROOT) + it.drop(1))
} as OutboundConnectionManager

/**
 * Returns before the mail goes out; the HTTP reply comes later from a listener callback. A missing
 * testEmail is rejected as a bad request before any setup.
 */
fun sendEmail(
        response: AsyncResponse,
        testData: EmailTestData,
        request: ContainerRequest
) {
    if (testData.testEmail == null) throw BadRequestException()

    val mailSender = JavaMailSenderImpl().apply { defaultEncoding = StandardCharsets.UTF_8.displayName() }
    emailConfigurator.configure(mailSender, SimpleMailMessage(), null)
    val mailService = getMailingService().createCustomService(mailSender)

    transactional {
        mailSender.host?.let {
            // The check is skipped when the sender has no host. A host that is not allowed still
            // passes when defaultSmtp is set.
            if (!getOutboundConnectionManager().isConnectionAllowed(it) && !xdNotificationsConfig.defaultSmtp) {
                throw ConnectionToRemoteHostNotAllowedException("Connection to host ${mailSender.host} is not allowed")
            }
        }
    }

    // Both callbacks fill in testData and resume the response with it, so the same object is the
    // JSON body for success and failure.
    val listenerFactory = ServiceLocator.getBean("mailSendListenerFactory") as MailSendListenerFactory
    val listener = listenerFactory.createContainerAwareListener(
            { _, _ ->
                testData.succeeded = true
                resumeWithStatus(response, testData)
            },
            {
                testData.succeeded = false
                // For MailSendException the per-message exceptions are joined with the default ",
                // " separator instead of using the top-level message.
                testData.errorMessage = if (it is MailSendException) it.messageExceptions.joinToString() else it.message
                resumeWithStatus(response, testData)
            }
    )

    val wrapper = SingleSmtpAddressWrapper()
    // Default settings take the address from the configured smtpFrom plus the personal name;
    // otherwise the from string is parsed into address and personal name.
    if (testData.settings.isDefault) {
        wrapper.update(emailConfigurator.config.smtpFrom, testData.settings.smtpFromPersonal)
    } else {
        wrapper.parse(testData.settings.from)
    }

    val baseUrl = GlobalSettings().systemSettings.baseUrl
    val replyTo = testData.settings.replyTo
    // Aborts the request's own session, so the template rendering and send below run in the
    // separate transaction opened next.
    TransactionalResourceFilter.abortSession(request)
    transactional {
        val currentUser = xdLoggedInUser
        val subject = notificationProvider.getTestMessage(currentUser, baseUrl, testData.subjectTemplateId)
        val bodyHtml = notificationProvider.getTestMessage(currentUser, baseUrl, testData.bodyTemplateId)
        val bodyPlain = (ServiceLocator.getBean("plainTextUtil") as IPlainTextUtil).toPlainText(bodyHtml)
        val messageBuilder = MailMessageBuilder(listener)
        messageBuilder.service = mailService
        // Non-null was checked at the top of the function.
        messageBuilder.addTo(testData.testEmail!!, null)
        messageBuilder.setFrom(wrapper.getAddress(), wrapper.getPersonal())
        // A null or blank replyTo leaves the builder's reply-to unset.
        if (!replyTo.isNullOrBlank()) {
            messageBuilder.replyTo = replyTo
        }
        messageBuilder.subject = subject
        messageBuilder.setText(bodyPlain, bodyHtml)
        messageBuilder.addCustomHeader("Message-ID", "<System${System.currentTimeMillis()}@${mailSender.host}>")
        messageBuilder.addCustomHeader("X-YouTrack-Host", xdNotificationsConfig.baseUrlHost)
        messageBuilder.send()
    }
}

/**
 * Passes on resume's Boolean, which per JAX-RS is false when the response was already resumed or
 * cancelled.
 */
private fun resumeWithStatus(response: AsyncResponse, status: EmailTestData): Boolean {
    return response.resume(Response.ok(status).type("application/json").build())
}
