/*
 * Tests admin REST endpoints against one server shared by every test of the class, as root unless
 * a call names guest. The per-class lifecycle lets the non-static start and stop run once around
 * all tests. Each call checks the expected status and parses the answer as JSON, so an unexpected
 * status fails the test together with the answer text.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.databind.node.ObjectNode
import java.nio.file.Files
import jetbrains.charisma.main.RootApiServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.persistent.defaultProjectTemplate
import jetbrains.charisma.shortcuts.SuppliedShortcuts
import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AdminRestTest {
    private val api = RootApiServer(Files.createTempDirectory("admin").toFile())

    @BeforeAll
    fun start() = api.start()

    @AfterAll
    fun stop() = api.stop()

    @Test
    fun `drafts replaced without an Accept header are answered as JSON`() {
        asRoot { defaultProjectTemplate.getProjectBuilder().withName("Drafts").withShortName("DRA").buildProject() }
        val draft = api.call("POST", "admin/users/me/drafts?fields=id", """{"summary":"Half"}""")["id"].asText()
        // accept null leaves the connection's own Accept header, and the answer must still parse
        // as a JSON array of drafts.
        val drafts = api.call("PUT", "admin/users/me/drafts?fields=id,summary", """[{"id":"$draft","summary":"Whole"}]""", accept = null)
        assertEquals(listOf("Whole"), drafts.map { it["summary"].asText() })
    }

    @Test
    fun `a user without the rights lists no custom fields or keys, stores no key and reads no admin settings nested in the global settings`() {
        api.call("POST", "admin/customFieldSettings/customFields?fields=id", """{"name":"Severity","fieldType":{"id":"enum[1]"}}""")
        // Guest is refused the direct list with 403, yet the same fields nested in
        // customFieldSettings come back as an empty list.
        api.call("GET", "admin/customFieldSettings/customFields", status = 403, login = "guest")
        assertEquals(0, api.call("GET", "admin/customFieldSettings?fields=customFields(name)", login = "guest")["customFields"].size())
        api.call("GET", "admin/sslKeys", status = 403, login = "guest")
        api.call("POST", "admin/sslKeys", """{"name":"client"}""", status = 403, login = "guest")
        assertEquals(listOf("Severity"), api.call("GET", "admin/customFieldSettings?fields=customFields(name)")["customFields"].map { it["name"].asText() })
        val nested = "admin/globalSettings?fields=systemSettings(id),license(id),restSettings(id),limitations(id),appearanceSettings(id)"
        // For guest only $type and appearanceSettings remain; root gets all five settings plus
        // $type, six fields.
        assertEquals(listOf("\$type", "appearanceSettings"), api.call("GET", nested, login = "guest").fieldNames().asSequence().toList())
        assertEquals(6, api.call("GET", nested).size())
    }

    @Test
    fun `deleted custom fields are answered 200 and removed by their jobs`() {
        val ids = (1..20).map { api.call("POST", "admin/customFieldSettings/customFields?fields=id", """{"name":"Gone$it","fieldType":{"id":"string"}}""")["id"].asText() }
        ids.forEach { api.call("DELETE", "admin/customFieldSettings/customFields/$it") }
        fun left() = api.call("GET", "admin/customFieldSettings/customFields?fields=name").map { it["name"].asText() }.filter { it.startsWith("Gone") }
        val until = System.currentTimeMillis() + 10_000
        // Polls every 100 ms for up to 10 s, since removal runs in jobs after the DELETE has
        // answered; the final check fails if any Gone field remains.
        while (left().isNotEmpty() && System.currentTimeMillis() < until) Thread.sleep(100)
        assertEquals(emptyList<String>(), left())
    }

    @Test
    fun `bundle values are moved first and after another through the bundle's order`() {
        val bundle = "admin/customFieldSettings/bundles/enum/" + api.call("POST", "admin/customFieldSettings/bundles/enum?fields=id", """{"name":"Sizes"}""")["id"].asText()
        // The three ids come back in creation order: S, M, L.
        val (small, medium, large) = listOf("S", "M", "L").map { api.call("POST", "$bundle/values?fields=id", """{"name":"$it"}""")["id"].asText() }
        // leading null moves L to the front, giving L, S, M; the next call puts S after M, giving
        // L, M, S.
        api.call("POST", "$bundle/sortOrder", """{"moved":{"id":"$large"},"leading":null}""")
        api.call("POST", "$bundle/sortOrder", """{"moved":{"id":"$small"},"leading":{"id":"$medium"}}""")
        // Sorted by ordinal, so the order of the answer itself does not count.
        assertEquals(listOf("L", "M", "S"), api.call("GET", "$bundle/values?fields=name,ordinal").sortedBy { it["ordinal"].asInt() }.map { it["name"].asText() })
    }

    @Test
    fun `while the application is read-only nothing is stored`() {
        val system = "admin/globalSettings/systemSettings?fields=isApplicationReadOnly"
        val banner = "admin/globalSettings/appearanceSettings?fields=globalBanner"
        // The finally turns read-only off again, so a failing check does not leave later tests
        // with a read-only server.
        api.call("POST", system, """{"isApplicationReadOnly":true}""")
        try {
            // The write is answered with 500, and the banner read afterwards is still null.
            api.call("POST", banner, """{"globalBanner":"Closed"}""", status = 500)
            assertTrue(api.call("GET", banner)["globalBanner"].isNull)
        } finally {
            api.call("POST", system, """{"isApplicationReadOnly":false}""")
        }
        assertEquals("Open", api.call("POST", banner, """{"globalBanner":"Open"}""")["globalBanner"].asText())
    }

    @Test
    fun `choosing the default keymap after another one brings its keys back`() {
        fun key() = api.call("GET", "admin/globalSettings/shortcutSettings/shortcuts/plain")["keymap"]
                .first { it["name"].asText() == "TakeScreenshot" }["mappings"][0]["key"]["keyCode"]["code"].asInt()
        // The exported keymap is retitled and its TakeScreenshot key set to 84, then installed as
        // root; its id becomes the server keymap below.
        val keymap = api.call("GET", "admin/globalSettings/shortcutSettings/shortcuts/export", accept = null) as ObjectNode
        keymap.put("title", "Mine")
        (keymap["shortcuts"].first { it["name"].asText() == "TakeScreenshot" }["variants"][0]["keyStroke"] as ObjectNode).put("keyCode", 84)
        val mine = asRoot { (ServiceLocator.getBean("suppliedShortcuts") as SuppliedShortcuts).manuallyInstall(keymap.toString().byteInputStream(), "mine.json", "Mine").id }
        val settings = "admin/globalSettings/shortcutSettings?fields=serverShortcuts"
        api.call("POST", settings, """{"serverShortcuts":"$mine"}""")
        assertEquals(84, key())
        api.call("POST", settings, """{"serverShortcuts":"Default"}""")
        // Choosing Default again brings back the default's code, 83.
        assertEquals(83, key())
    }

    @Test
    fun `a test Jabber message needs an address, and a port out of range is refused with the range`() {
        // With no body, and so no address, the test message is refused with 400.
        api.call("POST", "users/me/testJabber", status = 400)
        val error = api.call("POST", "admin/globalSettings/notificationSettings/jabberSettings", """{"isEnabled":true,"port":0}""", status = 400)
        // Port 0 is outside 1 to 65535, and the error text names that range.
        assertEquals("Invalid port: it must be from 1 to 65535", error["error_description"].asText())
    }
}
