/*
 * Adds a POST testJabber endpoint to any resource that reads a user. The endpoint passes that
 * user's Jabber account name to sendJabber, which answers through the suspended asynchronous
 * response.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context
import jetbrains.charisma.persistent.globalSettings.JabberTestData
import jetbrains.charisma.persistent.globalSettings.sendJabber
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.gap.resource.components.ReadEntityComponent
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import org.glassfish.jersey.server.ContainerRequest

interface TestJabberSender<Type : DatabaseEntity> : ReadEntityComponent<Type> {
    @Path("testJabber")
    @POST
    fun sendTestJabber(@Suspended response: AsyncResponse, @Context request: ContainerRequest) {
        // The cast assumes that the resource's entity is a User; any other type makes it fail with
        // a ClassCastException.
        val user = doGet() as User
        // Users may only send a test message to their own account; asking for one on behalf of
        // another user is forbidden.
        if (user.entity != loggedInUser) {
            throw LocalizedForbiddenException("Resources.cant_sent_test_jabber_for_another_user")
        }
        val testData = JabberTestData()
        testData.testJabberAccount = user.jabberAccountName
        sendJabber(response, testData, request)
    }
}
