/*
 * Exposes email settings as a REST sub-resource with a POST testEmail action. The action merges
 * the posted settings into the held value, points testData at that value, and hands off to
 * sendEmail, which answers asynchronously.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context

import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources

import org.glassfish.jersey.server.ContainerRequest

open class EmailSettingsResource(emailSettings: EmailSettings) : SingleValueWithSubResources<EmailSettings>(emailSettings) {
    @Path("testEmail")
    @POST
    fun sendTestEmail(@Suspended response: AsyncResponse, testData: EmailTestData, @Context request: ContainerRequest) {
        value.updateFrom(testData.settings)
        testData.settings = value
        sendEmail(response, testData, request)
    }
}
