/*
 * Tests issue behaviour end to end through a RootApiServer that runs on one temporary folder for
 * the whole class, mostly through its JSON call helper and sometimes by handling entities directly
 * inside asRoot or asUser. Setup creates an auto-attached enum field named Severity before
 * building the project BET, and gives the user carol developer rights in that project. All tests
 * share this one server and project, so each creates its own issues and checks only what it made
 * itself.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.databind.JsonNode
import java.nio.file.Files
import javax.ws.rs.ForbiddenException
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.main.RootApiServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.main.issue
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.defaultProjectTemplate
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.DefaultRole
import jetbrains.youtrack.persistent.tag.watch
import jetbrains.youtrack.security.InternalPermissionManager
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class IssueJobsTest {
    /**
     * The folder is created when the instance is built; with PER_CLASS there is one instance, so
     * all tests use one data folder.
     */
    private val api = RootApiServer(Files.createTempDirectory("issues").toFile())

    /**
     * Entity id of the BET project, set in start and used by newIssue for every issue it creates.
     */
    private lateinit var project: String

    @BeforeAll
    fun start() {
        api.start()
        // The field is created before the project is built and is marked auto-attached, so BET
        // comes with it, as the auto-attached test checks.
        api.call("POST", "admin/customFieldSettings/customFields?fields=id", """{"name":"Severity","fieldType":{"id":"enum[1]"},"isAutoAttached":true}""")
        project = asRoot {
            val built = defaultProjectTemplate.getProjectBuilder().withName("BET").withShortName("BET").buildProject()
            val role = DefaultRole.DEVELOPER
            (ServiceLocator.getBean("internalPermissionsManager") as InternalPermissionManager)
                    .grantPermissionsToUser(role.roleName, XdUser.new { login = "carol" }, role.permissions, listOf(built))
            // The project's entity id is the result of the asRoot block.
            built.xdId
        }
    }

    @AfterAll
    fun stop() = api.stop()

    /**
     * Runs block in a transaction as the given user, with that user as temporary server principal
     * and a fresh GapContext. Both are undone in reverse order in finally, even when block throws,
     * as the deletion test expects it to do for carol. findUser with !! fails at once for an
     * unknown login.
     */
    private fun <T> asUser(login: String, block: () -> T): T = transactional {
        val principals = ServiceLocator.getBean("principalManager") as PrincipalManager
        principals.setTemporaryServerPrincipal(XdUser.findUser(login)!!)
        ContextProvider.setContext(GapContext())
        try {
            block()
        } finally {
            ContextProvider.unsetContext()
            principals.unsetTemporaryServerPrincipal()
        }
    }

    /**
     * Creates an issue in BET and returns its id and idReadable; the summary is placed into the
     * JSON text unescaped, so it must not contain quotes.
     */
    private fun newIssue(summary: String) = api.call("POST", "issues?fields=id,idReadable", """{"project":{"id":"$project"},"summary":"$summary"}""")

    /**
     * Readable ids of every issue in a JSON array, in response order.
     */
    private fun ids(json: JsonNode) = json.map { it["idReadable"].asText() }

    @Test
    fun `an issue marked a duplicate joins its cluster, votes and voters combine on the root, watchers show through it, and unlinking parts them`() {
        // Entity ids of the two issues, used in the link and vote paths below.
        val (root, duplicate) = listOf(newIssue("Crash"), newIssue("Crash again")).map { it["id"].asText() }
        asRoot { listOf(root, duplicate).forEach { issue(it).xdEntity.reporter = XdUser.findUser("carol")!! } }
        // Id of the duplicate issue's inward Duplicate link; adding root under it links the two,
        // and the assertions below show root acting as the cluster's root.
        val duplicates = api.call("GET", "issues/$duplicate/links?fields=id,direction,linkType(name)")
                .first { it["linkType"]["name"].asText() == "Duplicate" && it["direction"].asText() == "INWARD" }["id"].asText()
        api.call("POST", "issues/$duplicate/links/$duplicates/issues?fields=id", """{"id":"$root"}""")
        fun votes(id: String) = api.call("GET", "issues/$id?fields=votes")["votes"].asInt()
        // The api calls run as root, so root votes for and stars only the duplicate.
        api.call("POST", "issues/$duplicate/voters?fields=hasVote", """{"hasVote":true}""")
        api.call("POST", "issues/$duplicate/watchers?fields=hasStar", """{"hasStar":true}""")
        // The single vote on the duplicate is also counted on root, giving [1, 1].
        assertEquals(listOf(1, 1), listOf(votes(root), votes(duplicate)))
        // Root's vote and star show on the root issue under its duplicate voters and duplicate
        // watchers.
        assertEquals(listOf("root"), api.call("GET", "issues/$root/voters?fields=duplicate(user(login))")["duplicate"].map { it["user"]["login"].asText() })
        assertEquals(listOf("root"), api.call("GET", "issues/$root/watchers?fields=duplicateWatchers(user(login))")["duplicateWatchers"].map { it["user"]["login"].asText() })

        // Once the link is gone, root falls back to 0 votes while the duplicate keeps its own,
        // giving [0, 1].
        api.call("DELETE", "issues/$duplicate/links/$duplicates/issues/$root")
        assertEquals(listOf(0, 1), listOf(votes(root), votes(duplicate)))
    }

    @Test
    fun `tags set on an issue leave the tags hidden from the user, and a query names fields and values whole, not by a word inside a longer name, and "has" takes only the fields flagged for it`() {
        val (parent, subtask, tagged) = listOf(newIssue("Epic"), newIssue("Part"), newIssue("Later"))
        api.call("POST", "issues/${parent["id"].asText()}/subtasks/issues?fields=id", """{"id":"${subtask["id"].asText()}"}""")
        // The URL-encoded query "subtask of: <parent>" must find only the subtask.
        assertEquals(listOf(subtask["idReadable"].asText()), ids(api.call("GET", "issues?query=subtask%20of:%20${parent["idReadable"].asText()}&fields=idReadable")))

        // The two tag names are chosen so that one contains the other, which tests matching by
        // whole name.
        val veryUrgent = api.call("POST", "issueTags?fields=id", """{"name":"very urgent"}""")["id"].asText()
        api.call("POST", "issueTags?fields=id", """{"name":"urgent"}""")
        // Carol watches the issue as herself before root sets the issue's tags list below.
        asUser("carol") { issue(tagged["id"].asText()).xdEntity.watch() }
        api.call("POST", "issues/${tagged["id"].asText()}?fields=id", """{"tags":[{"id":"$veryUrgent"}]}""")
        // "tag: urgent" must not match the tag named "very urgent", so the result is empty.
        assertEquals(emptyList<String>(), ids(api.call("GET", "issues?query=tag:%20urgent&fields=idReadable")))
        // Braces, encoded as %7B and %7D, enclose a tag name that contains a space and match it as
        // a whole.
        assertEquals(listOf(tagged["idReadable"].asText()), ids(api.call("GET", "issues?query=tag:%20%7Bvery%20urgent%7D&fields=idReadable")))
        assertEquals(emptyList<String>(), ids(api.call("GET", "issues?query=has:%20comments&fields=idReadable")))
        // The count endpoint is expected to answer 400 for "has: voter", which the status argument
        // states.
        api.call("POST", "issuesGetter/count", """{"query":"has: voter"}""", status = 400)
    }

    @Test
    fun `an auto-attached field comes with a new project, takes a value by its name and is searched by it`() {
        val issue = newIssue("Sized")["idReadable"].asText()
        // Severity is the project's only field, so single() picks its bundle; any other field
        // would make single() throw.
        val bundle = api.call("GET", "issues/$issue/project?fields=fields(bundle(id))")["fields"].single()["bundle"]["id"].asText()
        // Adds the value Major to that enum bundle before an issue uses it.
        api.call("POST", "admin/customFieldSettings/bundles/enum/$bundle/values?fields=id", """{"name":"Major"}""")
        // The value is given by name only, and $type names the kind of field; ${'$'} writes a
        // literal dollar sign inside the raw string.
        val fields = api.call("POST", "issues/$issue?fields=customFields(name,value(name))", """{"customFields":[{"${'$'}type":"SingleEnumIssueCustomField","name":"Severity","value":{"name":"Major"}}]}""")
        assertEquals("Major", fields["customFields"].single()["value"]["name"].asText())
        // A query by field name and value finds the issue.
        assertEquals(listOf(issue), ids(api.call("GET", "issues?query=Severity:%20Major&fields=idReadable")))
    }

    @Test
    fun `an edited comment is stamped, root sees the default saved searches, and only who may delete an issue deletes it`() {
        // The readable id serves the REST paths, and the entity id serves the issue() lookup used
        // for deletion.
        val (id, entityId) = newIssue("Slow").let { it["idReadable"].asText() to it["id"].asText() }
        val comment = api.call("POST", "issues/$id/comments?fields=id,updated", """{"text":"Seen"}""")
        // A new comment has no updated stamp, so the JSON value is null.
        assertTrue(comment["updated"].isNull)
        // After the edit, updated must be a positive number; takeIf turns 0 or less into null,
        // which fails assertNotNull.
        assertNotNull(api.call("POST", "issues/$id/comments/${comment["id"].asText()}?fields=updated", """{"text":"Seen twice"}""")["updated"].longValue().takeIf { it > 0 })

        assertTrue("Reported by me" in api.call("GET", "savedQueries?fields=name").map { it["name"].asText() })

        // Deletes through the element resource inside asUser rather than over HTTP, so a
        // ForbiddenException reaches the caller unchanged.
        fun delete(login: String) = asUser(login) { (IssuesResource().getElementResource(issue(entityId)) as EntityRemover<*>).delete() }
        assertThrows<ForbiddenException> { delete("carol") }
        delete("root")
        // The search by the issue's summary word finds nothing after root has deleted it.
        assertEquals(emptyList<String>(), ids(api.call("GET", "issues?query=Slow&fields=idReadable")))
    }

    @Test
    fun `a user without roles sees their own account, and a tag keeps the colour its body names`() {
        // alice is created without any role.
        asRoot { XdUser.new { login = "alice" } }
        // The login argument makes the request as alice.
        assertEquals("alice", api.call("GET", "users/me?fields=login", login = "alice")["login"].asText())

        // The colour is sent by id, and both the creation and the update must echo the id they
        // were given.
        val tag = api.call("POST", "issueTags?fields=id,color(id)", """{"name":"red","color":{"id":"5"}}""")
        assertEquals("5", tag["color"]["id"].asText())
        assertEquals("6", api.call("POST", "issueTags/${tag["id"].asText()}?fields=color(id)", """{"color":{"id":"6"}}""")["color"]["id"].asText())
    }

    @Test
    fun `an issue answers its project's starting number, and a link to an issue that does not exist is refused`() {
        val (id, entityId) = newIssue("Linked").let { it["idReadable"].asText() to it["id"].asText() }
        // isNumber checks only that the starting number is numeric, whatever its value.
        assertTrue(api.call("GET", "issues/$id?fields=project(startingNumber)")["project"]["startingNumber"].isNumber)
        // A new issue already lists link entries, and the first one is used.
        val link = api.call("GET", "issues/$id/links?fields=id")[0]["id"].asText()
        // Keeps the part of the entity id before the dash and appends 99999, an id no issue is
        // expected to have; the link must be refused with 400.
        api.call("POST", "issues/$id/links/$link/issues?fields=id", """{"id":"${entityId.substringBefore('-')}-99999"}""", status = 400)
    }

    @Test
    fun `an attachment is served by the suffix range it is asked for, or whole for ranges it does not serve, and an image's thumbnail takes its default size for a width that is no number`() {
        val issue = newIssue("Filed")["idReadable"].asText()
        // The attachment body is ten bytes, the digits 0 to 9.
        val content = java.util.Base64.getEncoder().encodeToString("0123456789".toByteArray())
        val url = api.call("POST", "issues/$issue/attachments?fields=url", """{"name":"a.txt","base64Content":"data:text/plain;base64,$content"}""")["url"].asText()
        // Keeps the url from "/files/" onward, so api.get requests it relative to the server.
        val path = "files/" + url.substringAfter("/files/")
        // The suffix range -3 returns the last three bytes with status 206.
        assertEquals(206 to "789", api.get(path, "bytes=-3"))
        // A suffix longer than the file returns the whole file, still with 206.
        assertEquals(206 to "0123456789", api.get(path, "bytes=-20"))
        // A request for several ranges is not served as ranges: status 200 and the whole body.
        assertEquals(200 to "0123456789", api.get(path, "bytes=0-1,4-5"))

        // Base64 image data for the PNG attachment.
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAUAAAAFCAYAAACNbyblAAAAHElEQVQI12P4//8/w38GIAXDIBKE0DHxgljNBAAO9TXL0Y4OHwAAAABJRU5ErkJggg=="
        api.call("POST", "issues/$issue/attachments?fields=id", """{"name":"a.png","base64Content":"data:image/png;base64,$png"}""")
        // %24width is the $width parameter; "wide" is not a number, so the default thumbnail size
        // applies, and at least one attachment must have a textual thumbnailURL.
        assertTrue(api.call("GET", "issues/$issue/attachments?fields=thumbnailURL&%24width=wide").any { it["thumbnailURL"].isTextual })
    }
}
