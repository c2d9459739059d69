/*
 * Starts a web server so entity classes and resources can run, then builds request bodies from
 * JSON through PojoReader and posts them to resources as root. It checks that a wrong value type
 * fails while reading, naming the field, that global settings and a feature flag keep what was
 * posted, that a new tag folder counts no issues, and that bodies the resources can't accept give
 * BadRequestException.
 */
package jetbrains.youtrack.gaprest

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Path
import javax.ws.rs.BadRequestException
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.maintenance.featureFlags.FeatureFlag
import jetbrains.charisma.maintenance.featureFlags.FeatureFlagsResource
import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import jetbrains.charisma.persistent.globalSettings.GlobalSettingsResource
import jetbrains.charisma.persistent.issue.IssueCountResponse
import jetbrains.charisma.persistent.issue.IssuesGetterResource
import jetbrains.charisma.persistent.issueFolders.IssueTag
import jetbrains.charisma.persistent.issueFolders.IssueTagsResource
import jetbrains.gap.resource.components.EditComponent
import jetbrains.gap.resource.components.ReadEntityComponent
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.gap.resource.pojo.PojoReader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class RequestBodyTest {
    private fun <T> body(json: String, cls: Class<T>) = PojoReader.readEntity(ObjectMapper().readTree(json), cls)

    @Test
    fun `request bodies give settings, flags, folders and users as the entity classes read them`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            // A string where the reader wants a number fails while the body is read, before any
            // resource sees it.
            val error = assertThrows<FieldException> { body("""{"systemSettings":{"maxUploadFileSize":"big"}}""", GlobalSettings::class.java) }
            assertEquals("maxUploadFileSize", error.field)

            val format = "youtrack.datefieldformat.short_dayfirst_with_time"
            asRoot { GlobalSettingsResource().post(body("""{"appearanceSettings":{"dateFieldFormat":{"id":"$format"}}}""", GlobalSettings::class.java)) }
            assertEquals(format, asRoot { GlobalSettings().appearanceSettings.dateFieldFormat.id })
            // This body reads without error; the refusal comes from the resource's post.
            assertThrows<BadRequestException> {
                asRoot { GlobalSettingsResource().post(body("""{"shortcutSettings":{"serverShortcuts":"none such"}}""", GlobalSettings::class.java)) }
            }

            val flagId = "jetbrains.youtrack.feature.landToLite"
            // A fresh element per call, so the read below sees what was stored; the casts throw
            // ClassCastException if the element can't be edited or read.
            fun flag() = FeatureFlagsResource().getElementById(flagId) as EditComponent<*>
            asRoot { flag().post(body("""{"enabled":false}""", FeatureFlag::class.java)) }
            assertEquals(false, asRoot { ((flag() as ReadEntityComponent<*>).get() as FeatureFlag).enabled })

            val tags = IssueTagsResource()
            val tag = asRoot { tags.post(body("""{"name":"later"}""", IssueTag::class.java)).id }
            // The new tag holds no issues, so a count over it as a folder is 0.
            assertEquals(0L, asRoot { IssuesGetterResource().getIssuesCount(body("""{"folder":{"id":"$tag"}}""", IssueCountResponse::class.java)).count })
            assertThrows<BadRequestException> {
                // Sharing a tag's read access with the guest login is refused.
                asRoot { (tags.getElementById(tag) as EditComponent<*>).post(body("""{"readSharingSettings":{"permittedUsers":[{"login":"guest"}]}}""", IssueTag::class.java)) }
            }
        } finally {
            server.stop()
        }
    }
}
