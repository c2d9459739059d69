/*
 * Takes one issue tag through its whole life by calling IssueTagsResource directly as root on a
 * fresh server: create, list, rename, read the owner sub-resource, delete, and list again. It ends
 * by passing the not-found error for an unknown id through RestExceptionMapper, to check the
 * status and JSON body a client would receive.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Path
import javax.ws.rs.NotFoundException
import javax.ws.rs.core.MultivaluedHashMap
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.gap.resource.components.ReadEntityComponent
import jetbrains.gap.resource.error.ApiError
import jetbrains.gap.resource.json.EntityJsonWriter
import jetbrains.gap.resource.json.GapRequest
import jetbrains.gap.resource.pojo.PojoReader
import jetbrains.youtrack.gaprest.mappers.RestExceptionMapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class IssueTagsResourceTest {
    @Test
    fun `a tag is created from a JSON body, listed with the asked fields, and updated, read by a sub-resource, deleted, and an unknown id is not found`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            val resource = IssueTagsResource()
            fun body(json: String) = PojoReader.readEntity(ObjectMapper().readTree(json), IssueTag::class.java)
            // The tag's id, used to reach its element resource below.
            val id = asRoot { resource.post(body("""{"name":"urgent"}""")).id }

            // Only the name and the owner's login are requested; the same fields are reused for
            // the listing after deletion.
            val fields = GapRequest.parse(MultivaluedHashMap(mapOf("fields" to "name,owner(login)")))
            val json = asRoot { EntityJsonWriter.toJsonString(resource.get(), fields) }
            // Root created the tag, so root is its owner.
            assertEquals("""[{"${'$'}type":"IssueTag","name":"urgent","owner":{"${'$'}type":"User","login":"root"}}]""", json)

            asRoot {
                // The element resource for this id is a WatchFolderResource, and posting a body to
                // it renames the tag.
                val element = resource.getElementById(id) as WatchFolderResource
                element.post(body("""{"name":"later"}"""))
                assertEquals("later", (element.get() as IssueTag).name)
                assertEquals("""{"${'$'}type":"User","login":"root"}""", EntityJsonWriter.toJsonString((element.getSubResource("owner") as ReadEntityComponent<*>).get(), GapRequest.parse(MultivaluedHashMap(mapOf("fields" to "login")))))
                element.delete()
            }
            // After deletion, the listing is an empty array.
            assertEquals("[]", asRoot { EntityJsonWriter.toJsonString(resource.get(), fields) })

            // "99-99" is an id no tag has; assertThrows returns the thrown exception so that it
            // can be mapped.
            val missing = asRoot { assertThrows<NotFoundException> { resource.getElementById("99-99") } }
            val response = RestExceptionMapper().toResponse(missing)
            assertEquals(404, response.status)
            // The mapped entity carries an error code and a description that names the missing id.
            assertEquals("""{"error":"not_found","error_description":"Entity with id 99-99 not found"}""", ObjectMapper().writeValueAsString(response.entity as ApiError))
        } finally {
            server.stop()
        }
    }
}
