/*
 * Starts a sign-in server on a JUnit temporary folder and checks what its start leaves in the
 * database: the four built-in roles with their exact permission sets, and an admin login holding
 * only the global system-admin role and the default password. It then runs Admin beans with
 * restore set: the first must replace the admin password, the second, after a service with a user
 * limit of 1 has licensed admin, must end with no global roles and no admin flag. use closes the
 * server even when an assertion fails.
 */
package jetbrains.jetpass.service.bean

import java.nio.file.Path
import jetbrains.jetpass.ADMIN_PASSWORD
import jetbrains.jetpass.SignInServer
import jetbrains.jetpass.auth.module.dnq.authentication.AuthenticationException
import jetbrains.jetpass.dao.dnq.api.authority.login.AuthModuleDAO
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.persistence.dnq.XdRole
import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class SignInServerInitTest {
    /**
     * first() throws when no user has the login, so a missing user fails the test with an
     * exception rather than a null.
     */
    private fun user(login: String) = XdUser.query(XdUser::login eq login).first()

    /**
     * Keeps only roles in the global project, so project-scoped roles don't count.
     */
    private fun roleKeys(user: XdUser) = user.roles.asSequence().filter { it.project == XdRoots.getGlobalProject() }.map { it.role.key }.toList()

    @Test
    fun `the start installs the built-in roles and makes the administrator, whom a restore resets and a licence limit keeps from more roles`(@TempDir data: Path) {
        SignInServer(data.toFile()).use {
            legacyTransactional {
                listOf(HubRoles.systemAdminRole, HubRoles.projectAdminRole, HubRoles.developerRole, HubRoles.observerRole).forEach { role ->
                    val installed = XdRole.query(XdRole::key eq role.key).first()
                    // Both key lists are sorted so the order permissions are stored in doesn't
                    // matter.
                    assertEquals(role.permissions!!.map { it.key }.sortedBy { it }, installed.xdPermissions.toList().map { it.key }.sortedBy { it })
                }
                val admin = user("admin")
                assertTrue(admin.isAdmin)
                assertEquals(listOf("system-admin"), roleKeys(admin))
                // loginUser gives back the user on success; a failure throws, as the restore check
                // below expects.
                assertEquals(admin, AuthModuleDAO().loginUser("admin", ADMIN_PASSWORD, null, null, null, false))
            }

            Admin("Administrator", "admin", "renewed").apply { restore = true }.init()
            legacyTransactional {
                assertThrows<AuthenticationException> { AuthModuleDAO().loginUser("admin", ADMIN_PASSWORD, null, null, null, false) }
                AuthModuleDAO().loginUser("admin", "renewed", null, null, null, false)
                XdService.new {
                    name = "Limited"
                    // The limit of 1, taken by licensing admin, is the state the second Admin's
                    // init runs against.
                    userLimit = 1
                }.license(user("admin"))
            }

            Admin("Second", "second", "second-secret").apply {
                restore = true
                roles = listOf(HubRoles.developerRole)
            }.init()
            legacyTransactional {
                assertEquals(emptyList<String?>(), roleKeys(user("second")))
                assertFalse(user("second").isAdmin)
            }
        }
    }
}
