/*
 * Calls the user and group resources directly, as root, inside a started server, and checks that
 * creating, changing and deleting each throw NotAllowedException. Afterwards the groups must still
 * be exactly the two built-in ones, and the guest user must still exist. The body helper parses
 * JSON into the resources' entity classes.
 */
package jetbrains.charisma.persistence.user

import com.fasterxml.jackson.databind.ObjectMapper
import java.nio.file.Path
import javax.ws.rs.NotAllowedException
import jetbrains.charisma.main.WebServer
import jetbrains.charisma.main.asRoot
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.components.EditComponent
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.pojo.PojoReader
import jetbrains.youtrack.core.persistent.user.XdUser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class UsersAndGroupsResourceTest {
    private fun <T> body(json: String, cls: Class<T>) = PojoReader.readEntity(ObjectMapper().readTree(json), cls)

    @Test
    fun `users and groups are neither created, changed nor deleted through resources whose classes offer none of it`(@TempDir data: Path) {
        val server = WebServer("localhost", 0, data.toFile())
        server.start()
        try {
            val groups = UserGroupsResource()
            val users = UsersResource()
            // The id of the group flagged as all-users is read in its own transaction and reused
            // by the calls below.
            val allUsers = asRoot { groups.getAll().first { (it as UserGroup).allUsersGroup }.id }
            asRoot {
                // Only the first refusal's response status is checked, as 405; the other calls
                // only need to throw.
                assertEquals(405, assertThrows<NotAllowedException> { groups.post(body("""{"name":"Developers"}""", UserGroup::class.java)) }.response.status)
                // Element resources are cast to the edit and remove interfaces to reach their post
                // and delete methods.
                assertThrows<NotAllowedException> { (groups.getElementById(allUsers) as EditComponent<*>).post(body("""{"name":"Everyone"}""", UserGroup::class.java)) }
                assertThrows<NotAllowedException> { (groups.getElementById(allUsers) as EntityRemover<*>).delete() }
                assertThrows<NotAllowedException> { users.post(body("""{"login":"carol"}""", User::class.java)) }
                assertThrows<NotAllowedException> { (users.getElementById("guest") as EditComponent<*>).post(body("""{"fullName":"Visitor"}""", User::class.java)) }
                assertThrows<NotAllowedException> { (users.getElementById("guest") as EntityRemover<*>).delete() }
            }
            // The list must equal exactly these two names in this order, so an added or renamed
            // group fails the test.
            assertEquals(listOf("All Users", "Registered Users"), asRoot { groups.getAll().map { (it as UserGroup).name }.toList() })
            assertEquals("guest", asRoot { XdUser.findUser("guest")?.login })
        } finally {
            server.stop()
        }
    }
}
