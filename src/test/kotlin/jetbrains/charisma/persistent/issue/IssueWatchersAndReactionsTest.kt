/*
 * Starts a web server on a free port with a temporary data folder inside the single test, and sets
 * a GapContext for the test thread; finally removes both even when an assertion fails. Resources
 * are called directly as root: watchers are written out by EntityJsonWriter with the requested
 * fields, reactions are posted through the issue's reactions sub-resource, and mention suggestions
 * are requested with a body that names an issue.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Path
import javax.ws.rs.core.MultivaluedHashMap
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.customfields.complex.user.mention.MentionUserResource
import jetbrains.charisma.customfields.complex.user.mention.MentionUsers
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.main.newIssue
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Reaction
import jetbrains.charisma.persistent.asIssue
import jetbrains.gap.resource.components.EditComponent
import jetbrains.gap.resource.json.EntityJsonWriter
import jetbrains.gap.resource.json.GapRequest
import jetbrains.gap.resource.json.SubResources
import jetbrains.gap.resource.pojo.PojoReader
import jetbrains.youtrack.gaprest.transientEntityStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class IssueWatchersAndReactionsTest {
    @Test
    fun `a new issue lists its watchers, a reaction belongs to one issue, and mentions suggest the users of an issue`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        ContextProvider.setContext(GapContext())
        try {
            // Reads JSON text into an instance of the given class, as a request body would be.
            fun <T> body(json: String, type: Class<T>) = PojoReader.readEntity(ObjectMapper().readTree(json), type)
            // Looks an issue up by entity id; !! fails at once for an unknown id.
            fun issue(id: String) = Issue.issueFromIdOrNull(transientEntityStore, id)!!.asIssue
            val first = newIssue("""{"summary":"One"}""")
            val second = newIssue("""{"summary":"Two"}""")

            val fields = GapRequest.parse(MultivaluedHashMap(mapOf("fields" to "issueWatchers(user(login)),duplicateWatchers(user(login))")))
            // A new issue has empty lists of both kinds of watcher.
            assertEquals("""{"${'$'}type":"IssueWatchers","duplicateWatchers":[],"issueWatchers":[]}""", asRoot { EntityJsonWriter.toJsonString(issue(first).watchers, fields) })

            // Posts a thumbs-up reaction as root and returns the id of the reaction it gets back.
            fun react(id: String) = asRoot {
                (SubResources.of(issue(id), "reactions") as EditComponent<*>).post(body("""{"reaction":"thumbs-up"}""", Reaction::class.java)).id
            }
            val reaction = react(first)
            // The same reaction on another issue gets a different id, while repeating it on the
            // first issue returns the first id, so each reaction stays with one issue.
            assertNotEquals(reaction, react(second))
            assertEquals(reaction, react(first))

            // No actions are returned for the first issue.
            assertEquals(emptyList<Any>(), asRoot { IssuesGetterResource().getIssuesActions(listOf(issue(first))) })

            val mention = body("""{"issues":[{"id":"$first"}]}""", MentionUsers::class.java)
            // The prefix "RO" must suggest only root among the users of the first issue; !!
            // expects a non-null answer.
            assertEquals(listOf("root"), asRoot { MentionUserResource().suggestUsers(mention, "RO", null, null)!!.users.map { it.login } })
        } finally {
            ContextProvider.unsetContext()
            server.stop()
        }
    }
}
