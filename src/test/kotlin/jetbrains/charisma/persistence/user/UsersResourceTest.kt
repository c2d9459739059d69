/*
 * Checks how users are filtered by login and how mentions become links, calling the resources
 * directly inside a started server. filterAll reads its query parameters through the resource's
 * args field. The test therefore sets that field by reflection to a proxy UriInfo that has no
 * parameters.
 */
package jetbrains.charisma.persistence.user

import java.lang.reflect.Proxy
import java.nio.file.Path
import javax.ws.rs.NotFoundException
import javax.ws.rs.core.MultivaluedHashMap
import javax.ws.rs.core.UriInfo
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import jetbrains.charisma.persistent.issue.WikificationSource
import jetbrains.charisma.persistent.issue.WikifyResource
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class UsersResourceTest {
    @Test
    fun `users are found by the start of their login, in the list and in mentions, and not by an id of a sign-in service`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            val users = UsersResource()
            // The proxy answers getQueryParameters with an empty map and returns null for every
            // other UriInfo method.
            val noParameters = Proxy.newProxyInstance(UriInfo::class.java.classLoader, arrayOf(UriInfo::class.java)) { _, method, _ ->
                if (method.name == "getQueryParameters") MultivaluedHashMap<String, String>() else null
            }
            UsersResource::class.java.getDeclaredField("args").apply { isAccessible = true }.set(users, noParameters)
            fun logins(query: String?) = asRoot { users.filterAll(query).map { (it as User).login }.toList() }
            // Case and surrounding spaces are ignored: " RO " finds root, while "rox" finds no
            // one.
            assertEquals(listOf("root"), logins(" RO "))
            assertEquals(emptyList<String>(), logins("rox"))
            // A null query lists all users, root among them.
            assertTrue("root" in logins(null))

            // An id in UUID form finds no user, and the lookup throws NotFoundException.
            assertThrows<NotFoundException> { asRoot { users.getElementById("11111111-2222-3333-4444-555555555555") } }

            // The base URL is set to the running server's address before any text is wikified.
            asRoot { GlobalSettings().systemSettings.baseUrl = "http://localhost:${server.port}" }
            fun wikify(text: String, markdown: Boolean) = asRoot {
                (WikifyResource().wikify(WikificationSource().also { it.text = text; it.usesMarkdown = markdown }) as WikificationSource).text!!
            }
            // In Markdown a known login becomes a link with the dot left outside it, while an
            // unknown login stays plain text.
            assertTrue(wikify("hi @root. and @nobody", true).contains("""data-md-type="user-id:root">@root</a>. and @nobody"""))
            assertTrue(wikify("hi @root *there*", false).contains("""class="user-link" title="root">root</a> <strong>there</strong>"""))
        } finally {
            server.stop()
        }
    }
}
