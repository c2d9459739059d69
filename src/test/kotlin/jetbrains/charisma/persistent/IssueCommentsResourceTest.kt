/*
 * Adds a comment to a new issue through the issue's comments sub-resource, then deletes it the
 * same way. It checks the issue's comment count and the deleted flag of the comment. Each step
 * runs through inRequest, which sets a request context and runs as root. Its finally unsets the
 * context even when the block throws.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Path
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.main.newIssue
import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.gap.resource.components.EditComponent
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.pojo.PojoReader
import jetbrains.youtrack.gaprest.db.util.findEntityById
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class IssueCommentsResourceTest {
    private fun <T> body(json: String, cls: Class<T>) = PojoReader.readEntity(ObjectMapper().readTree(json), cls)

    // as a REST request: issues check access through the request's context
    private fun <T> inRequest(block: () -> T): T = try {
        ContextProvider.setContext(GapContext())
        asRoot(block)
    } finally {
        ContextProvider.unsetContext()
    }

    @Test
    fun `a comment deleted through the issue's comments is marked deleted and no longer counted`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            val id = newIssue("""{"summary":"first"}""")
            // The issue is looked up anew on every call, so each transaction reads the issue
            // itself.
            fun issue() = findEntityById(Issue::class.java, id) as Issue
            fun comments() = (IssuesResource().getElementResource(issue()) as DelegateBasedSubResourceGetter<*>).getSubResource("comments")
            val comment = inRequest { (comments() as EditComponent<*>).post(body("""{"text":"hello"}""", IssueComment::class.java)).id }
            assertEquals(1, inRequest { issue().commentsCount })

            // The comment is reached by its id through the sub-resource seen as a sequence, then
            // removed.
            inRequest { ((comments() as SequenceGetter<*>).getElementById(comment) as EntityRemover<*>).delete() }
            assertEquals(0, inRequest { issue().commentsCount })
            // The deleted comment is still listed among the issue's comments, only flagged, while
            // the count drops to 0.
            assertEquals(listOf(true), inRequest { issue().comments.map { it.deleted } })
        } finally {
            server.stop()
        }
    }
}
