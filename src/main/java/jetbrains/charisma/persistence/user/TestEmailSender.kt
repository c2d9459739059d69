/*
 * Adds a POST testEmail endpoint to a user resource that mails a test message to that user's
 * address. sendEmail answers the suspended response asynchronously.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context
import jetbrains.charisma.persistent.globalSettings.EmailTestData
import jetbrains.charisma.persistent.globalSettings.sendEmail
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.gap.resource.components.ReadEntityComponent
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import org.glassfish.jersey.server.ContainerRequest

/**
 * Sends a test message to the user's own email address with the current email settings.
 */
interface TestEmailSender<Type : DatabaseEntity> : ReadEntityComponent<Type> {
    @Path("testEmail")
    @POST
    fun sendTestEmail(@Suspended response: AsyncResponse, @Context request: ContainerRequest) {
        // doGet must return a User; for any other entity type this cast throws.
        val user = doGet() as User
        // Only the logged-in user may send a test to their own address. Anyone else gets a
        // localized forbidden error before any mail is built.
        if (user.entity != loggedInUser) {
            throw LocalizedForbiddenException("Resources.cant_sent_test_email_for_another_user")
        }
        val testData = EmailTestData()
        testData.testEmail = user.email
        sendEmail(response, testData, request)
    }
}
