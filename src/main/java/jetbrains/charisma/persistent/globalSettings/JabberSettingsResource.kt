/*
 * Handles a POST to testJabber on the Jabber settings resource. It rejects a request with no test
 * account and fills a missing password from the stored settings. It then notes whether the
 * submitted settings differ, applies them to the stored value, and passes everything to sendJabber
 * with the suspended response.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context

import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException

import org.glassfish.jersey.server.ContainerRequest

open class JabberSettingsResource(
        jabberSettings: JabberSettings
) : SingleValueWithSubResources<JabberSettings>(jabberSettings) {

    @POST
    @Path("testJabber")
    fun sendTestJabberMessage(
            @Suspended response: AsyncResponse,
            testData: JabberTestData,
            @Context request: ContainerRequest
    ) {
        // A missing account fails the request before any stored setting is touched; the exception
        // names the testJabberAccount field and a localization key.
        if (testData.testJabberAccount == null) {
            throw LocalizedFieldException("testJabberAccount", JabberTestData::class.java, "address-is-required", "JabberSettingsResource.test_jabber_address_is_required")
        }

        // keep the stored password when the test request omits it
        if (testData.settings.password == null) {
            testData.settings.password = value.password
        }

        // This must be taken before updateFrom changes value, so that it compares against the
        // settings as stored.
        val hasChanges = value != testData.settings
        value.updateFrom(testData.settings)
        sendJabber(response, testData, request, hasChanges)
    }
}
