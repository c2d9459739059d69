/*
 * Checks what AccessGranter offers a user who lacks a permission in a project, using beans taken
 * from ServiceLocator while a SignInServer runs. describe turns each option into a short text, so
 * that whole offer lists compare as strings. The test asks three times: while no group has a role
 * in the project, after a group gets the Developer role there, and after the user joins that
 * group.
 */
package jetbrains.jetpass.dao.access.view

import java.nio.file.Path
import jetbrains.jetpass.SignInServer
import jetbrains.jetpass.dao.api.permissionCache.PermissionCache
import jetbrains.jetpass.dao.dnq.api.JetPassDAOContainer
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.service.bean.HubPermissions
import jetbrains.jetpass.service.bean.HubRoles
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdPermission
import jetbrains.jetpass.userManagement.persistence.dnq.XdProject
import jetbrains.jetpass.userManagement.persistence.dnq.XdRole
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AccessGranterTest {
    /**
     * Turns each of the three option kinds into text such as "join Apollo Team" or "grant
     * Developer".
     */
    private fun describe(option: AccessGrantOption) = when (option) {
        is AddGroupOption -> "join ${option.group.name}"
        is AddNewGroupOption -> "new group ${option.groupName}"
        is GrantRoleOption -> "grant ${option.role.name}"
    }

    @Test
    fun `a user is offered the groups with access, else new groups, and the roles with the permission, until it has access`(@TempDir data: Path) {
        SignInServer(data.toFile()).use {
            val granter = AccessGranter(ServiceLocator.getBean("daoContainer") as JetPassDAOContainer, ServiceLocator.getBean("permissionCache") as PermissionCache)
            val root = ServiceLocator.getBean("hubPrincipalManager") as HubPrincipalManager
            // "Apollo Developers" is taken up front by a group without roles, so the new group
            // offered for Developer becomes "Apollo Developers 1".
            val (user, project, developer) = legacyTransactional {
                XdBaseUserGroup.new { name = "Apollo Developers" }
                // Only uuids leave the transaction; each later transaction resolves them again.
                Triple(XdUser.new("carol").uuid, XdProject.new { name = "Apollo" }.uuid, XdRole.query(XdRole::key eq HubRoles.developerRole.key).first().uuid)
            }
            // Asks as root in a new transaction for the read-basic-project permission, and returns
            // whether the user has access already and the described options.
            fun options() = root.runAsRoot {
                legacyTransactional {
                    val permission = XdPermission.findByKey(HubPermissions.readBasicProjectPermission.key)!!
                    granter.forUser(XdUser.resolve(user)!!, XdProject.resolve(project)!!, permission).let { it.hasAccessAlready to it.options.map(::describe) }
                }
            }

            val (hasAccess, offers) = options()
            assertFalse(hasAccess)
            // With no group holding access, each role with the permission is offered as a new
            // group and again as a grant, in the same role order.
            assertEquals(listOf("new group Apollo System Admins", "new group Apollo Project Admins", "new group Apollo Developers 1",
                    "grant System Admin", "grant Project Admin", "grant Developer"), offers)

            val team = legacyTransactional {
                // Apollo Team gets the Developer role in Apollo, so a join offer takes the place
                // of the new-group offers.
                XdBaseUserGroup.new { name = "Apollo Team" }.apply { addRole(XdProject.resolve(project)!!, XdRole.resolve(developer)!!) }.uuid
            }
            assertEquals(listOf("join Apollo Team", "grant System Admin", "grant Project Admin", "grant Developer"), options().second)

            // Once carol is in the team, she has access and the check returns true.
            legacyTransactional { XdBaseUserGroup.resolve(team)!!.users.add(XdUser.resolve(user)!!) }
            assertTrue(options().first)
        }
    }
}
