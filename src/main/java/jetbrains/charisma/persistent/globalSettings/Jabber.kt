/*
 * Sends a test Jabber message to the account in the test data and answers the suspended request
 * asynchronously. The notification provider builds the message body inside a transaction. A Jabber
 * service sends it, and the listener's callbacks resume the response on success or on failure.
 * When resetConnection is set, a freshly created and configured service is used, and either
 * callback disconnects it. Otherwise the shared service bean is reused. The three private
 * properties look up their beans from ServiceLocator on every access.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.BadRequestException
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context
import javax.ws.rs.core.Response

import jetbrains.charisma.main.config.jabberConfigurator
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.mps.webr.rpc.rest.filter.runtime.TransactionalResourceFilter
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.notifications.jabber.JabberSendListenerFactory
import jetbrains.youtrack.api.notifications.jabber.JabberSenderConfigurator
import jetbrains.youtrack.api.notifications.jabber.YoutrackJabberService
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.notifications.notificationProvider

import org.glassfish.jersey.server.ContainerRequest

private val jabberSenderConfigurator: JabberSenderConfigurator get() =
    ServiceLocator.getBean("jabberConfigurator") as JabberSenderConfigurator

private val jabberService: YoutrackJabberService get() =
    ServiceLocator.getBean("jabberService") as YoutrackJabberService

private val jabberSendListenerFactory: JabberSendListenerFactory get() =
    ServiceLocator.getBean("jabberSendListenerFactory") as JabberSendListenerFactory

fun sendJabber(@Suspended response: AsyncResponse, testData: JabberTestData, @Context request: ContainerRequest, resetConnection: Boolean = false) {
    // A missing account is rejected before any service is created or configured.
    if (testData.testJabberAccount == null) throw BadRequestException()
    val jabberService = if (resetConnection) jabberSenderConfigurator.create().apply { jabberSenderConfigurator.configure(this, jabberConfigurator.config, false); } else jabberService
    // Here jabberService is the local value, so only the freshly created service is disconnected
    // and the shared bean is never touched.
    val resetConnectionOptional: () -> Unit = { if (resetConnection) jabberSenderConfigurator.disconnect(jabberService) }
    val jabberSendListener = jabberSendListenerFactory
            .newListener(
                    { messageIds ->
                        resetConnectionOptional()
                        response.resume(Response.ok().build())
                    },
                    { e ->
                        resetConnectionOptional()
                        // Failures reach the client as a bad-request error carrying the original
                        // exception's message.
                        response.resume(BadRequestException(e.message, e))
                    })
    val baseUrl = XdNotificationsConfig.get().baseUrl
    // The base URL is read while the request's own session is still open. The session is then
    // aborted, and the message is built in a separate transaction.
    TransactionalResourceFilter.abortSession(request)
    transactional {
        val jabberBody = notificationProvider.getTestMessage(xdLoggedInUser, baseUrl, testData.jabberTemplateId)
        // The response is not resumed here; only the listener callbacks above resume it.
        testData.testJabberAccount?.let { jabberService.send(it, jabberBody, jabberSendListener) }
    }
}
