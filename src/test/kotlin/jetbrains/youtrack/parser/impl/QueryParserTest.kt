/*
 * Keeps one web server for the class, made when the single PER_CLASS instance is built and started
 * before the tests, and parses query strings as root into ParseResultImpl. One test checks that a
 * field term, free text and a sort order come out as separate nodes with no errors; the other that
 * unknown values and fields, and fields that can't be had or sorted by, become error nodes, drop
 * the sort and report one message each, in query order.
 */
package jetbrains.youtrack.parser.impl

import java.nio.file.Files
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.persistent.parser
import jetbrains.youtrack.context.Context
import jetbrains.youtrack.core.persistent.user.XdUser
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class QueryParserTest {
    private val server = WebServer("localhost", 0, Files.createTempDirectory("query").toFile())

    @BeforeAll
    fun start() = server.start()

    @AfterAll
    fun stop() = server.stop()

    /**
     * The cast fails with ClassCastException if the parser gives another result type.
     */
    private fun parse(query: String) = asRoot { parser.parse(emptyList(), query, Context()) as ParseResultImpl }

    /**
     * Error messages are built for the root user, who must exist; !! throws otherwise.
     */
    private fun errors(result: ParseResultImpl) = asRoot { result.getParseErrors(Context(), XdUser.findUser("root")!!).map { it.message } }

    @Test
    fun `a query is split into field terms, free text and a sort order`() {
        val result = parse("reporter: root crash sort by: updated asc")
        // Destructuring takes the first two children: the field term, then the free text.
        val (term, text) = (result.root as AndNode).children
        assertEquals("root", asRoot { (term as FieldNode).choices.single().value.name })
        assertEquals("crash", (text as TextNode).text)
        // "asc" comes out as a sort direction of true.
        assertEquals(listOf("updated" to true), result.sorts.map { it.field.presentation to it.sortDirection })
        assertEquals(emptyList<String>(), errors(result))
    }

    @Test
    fun `unknown values and fields, and fields that can't be had or sorted by, are reported`() {
        val result = parse("reporter: nosuchuser has: comments sort by: tag")
        assertTrue((result.root as AndNode).children.all { it is ErrorNode })
        assertEquals(emptyList<Any>(), result.sorts)
        assertEquals(listOf("Field reporter has no value nosuchuser", "There is no field comments", "There is no field tag"), errors(result))
    }
}
