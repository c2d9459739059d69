/*
 * Runs the schema generator's main with a temporary file path as its only argument, then reads the
 * written document and checks two schemas: one that refers to an extension point through $ref, and
 * the type of one IssueTag property.
 */
package jetbrains.charisma.restdoc.privatedoc

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PrivateRestApiSchemaGeneratorTest {
    @Test
    fun `the schemas of the REST entities, plug-in points included, are written to the given file`(@TempDir dir: Path) {
        val file = dir.resolve("schema.json").toFile()
        main(arrayOf(file.path))
        val schemas = ObjectMapper().readTree(file)["components"]["schemas"]
        assertEquals("#/components/schemas/PluggableResourceExtensionPoint", schemas["AgileExtensions"]["allOf"][0]["\$ref"].asText())
        assertEquals("string", schemas["IssueTag"]["allOf"][1]["properties"]["fqFolderId"]["type"].asText())
    }
}
