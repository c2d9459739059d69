/*
 * Starts a web server and, in a transaction, generates an OpenAPI model from the REST
 * documentation, then checks the server entry, one path with its get and post, a component schema
 * and the example of one response.
 */
package jetbrains.youtrack.gaprest.doc.model.generator

import java.nio.file.Path
import jetbrains.charisma.main.WebServer
import jetbrains.youtrack.core.legacy.transactional
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SwaggerGeneratorTest {
    @Test
    fun `the REST documentation becomes an OpenAPI document`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            val api = transactional { SwaggerGenerator("1.0", "title", "description", "terms").generate("http://localhost") }
            // The generator appends /api to the base URL it is given.
            assertEquals("http://localhost/api", api.servers.single().url)
            val customFields = api.paths["/admin/customFieldSettings/customFields"]
            assertNotNull(customFields?.get)
            assertNotNull(customFields?.post)
            assertNotNull(api.components.schemas["CustomField"])
            // a sample response is the file's content, not its name
            val projectSample = api.paths["/issues/{issueId}/project"]?.get?.responses?.get("200")?.content?.get("application/json")?.examples?.values?.single()
            // trim drops whitespace around the example's text before the compare.
            assertEquals("{}", projectSample?.value.toString().trim())
        } finally {
            server.stop()
        }
    }
}
