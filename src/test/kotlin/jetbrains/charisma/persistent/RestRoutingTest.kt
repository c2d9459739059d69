/*
 * Runs REST calls as root against one server shared by every test of the class, reached past the
 * licence filter. The per-class lifecycle lets the non-static BeforeAll start the server and
 * create projects BET and GAM, whose ids the tests put into request bodies. Because the state is
 * shared, issues and fields added by one test stay for the next.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.databind.JsonNode
import java.nio.file.Files
import jetbrains.charisma.main.RootApiServer
import jetbrains.charisma.main.asRoot
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RestRoutingTest {
    private val api = RootApiServer(Files.createTempDirectory("rest").toFile())

    private lateinit var projects: List<String>

    @BeforeAll
    fun start() {
        api.start()
        // Both projects are built from the default template in one root transaction; each xdId is
        // kept for request bodies.
        projects = asRoot { listOf("BET", "GAM").map { defaultProjectTemplate.getProjectBuilder().withName(it).withShortName(it).buildProject().xdId } }
    }

    @AfterAll
    fun stop() = api.stop()

    /**
     * Maps a JSON array to the text of one field of each element, name by default.
     */
    private fun names(json: JsonNode, field: String = "name") = json.map { it[field].asText() }

    @Test
    fun `an issue's sub-resources and its comments' reactions are served, the search is applied once, a moved issue answers its new id`() {
        // The first issue's database id is kept to check below that its comments are reached by
        // that id as well as by BET-1.
        val issue = api.call("POST", "issues?fields=id", """{"project":{"id":"${projects[0]}"},"summary":"Crash"}""")["id"].asText()
        api.call("POST", "issues?fields=id", """{"project":{"id":"${projects[1]}"},"summary":"Slow"}""")
        assertEquals("BET", api.call("GET", "issues/BET-1/project?fields=shortName")["shortName"].asText())
        val comment = api.call("POST", "issues/BET-1/comments?fields=id", """{"text":"Seen"}""")["id"].asText()
        assertEquals(listOf("Seen"), names(api.call("GET", "issues/$issue/comments?fields=text"), "text"))
        api.call("POST", "issues/BET-1/comments/$comment/reactions?fields=id", """{"reaction":"eyes"}""")
        assertEquals(listOf("eyes"), names(api.call("GET", "issues/BET-1/comments/$comment/reactions?fields=reaction"), "reaction"))

        // %20 is a space in the query, and exactly one issue, BET-1, must match.
        assertEquals(listOf("BET-1"), names(api.call("GET", "issues?query=project:%20BET&fields=idReadable"), "idReadable"))

        // Posting another project to GAM-1 moves the issue; it takes the next number in BET, 2,
        // since BET-1 already exists.
        val moved = api.call("POST", "issues/GAM-1?fields=idReadable", """{"project":{"id":"${projects[0]}"}}""")["idReadable"].asText()
        assertEquals("BET-2", moved)
        // Sorted, because the order of the search result is not what is checked.
        assertEquals(listOf("BET-1", "BET-2"), names(api.call("GET", "issues?query=project:%20BET&fields=idReadable"), "idReadable").sorted())
    }

    @Test
    fun `custom fields are created, a bundle takes values with its body and through its values`() {
        assertEquals("Severity", api.call("POST", "admin/customFieldSettings/customFields?fields=name", """{"name":"Severity","fieldType":{"id":"enum[1]"}}""")["name"].asText())

        val bundle = api.call("POST", "admin/customFieldSettings/bundles/enum?fields=id,values(name)", """{"name":"Sizes","values":[{"name":"S"}]}""")
        assertEquals(listOf("S"), names(bundle["values"]))
        val values = "admin/customFieldSettings/bundles/enum/${bundle["id"].asText()}/values"
        val medium = api.call("POST", "$values?fields=id", """{"name":"M"}""")["id"].asText()
        // Posting a new name to M's own path renames it, so S and L remain.
        api.call("POST", "$values/$medium?fields=id", """{"name":"L"}""")
        assertEquals(listOf("S", "L"), names(api.call("GET", "$values?fields=name")))
    }

    @Test
    fun `the current user's sub-resources and the watch rules' folders are served`() {
        assertEquals("generalProfile", api.call("GET", "users/me/profiles/general?fields=id")["id"].asText())
        // Compared as a set, so the order of the folders is ignored.
        assertEquals(setOf("Reported by me"), api.call("GET", "watchRules?fields=watchFolder(name)").map { it["watchFolder"]["name"].asText() }.toSet())
    }
}
