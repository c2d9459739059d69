/*
 * Holds one instance of each DAO the sign-in server uses, built once with the container. Most are
 * plain or mutable DAOs over entity types. The role DAO adds a query filter, the project role DAO
 * holds only its security, and the feature DAO reads feature switches in a transaction of its own.
 */
package jetbrains.jetpass.dao.dnq.api

import jetbrains.jetpass.api.security.Project
import jetbrains.jetpass.api.security.Role
import jetbrains.jetpass.dao.dnq.api.authority.JetPassUserDAO
import jetbrains.jetpass.dao.dnq.api.authority.JetPassUserGroupDAO
import jetbrains.jetpass.dao.dnq.api.authority.login.AuthModuleDAO
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.bean.HubPermissions
import jetbrains.jetpass.userManagement.persistence.dnq.XdProject
import jetbrains.jetpass.userManagement.persistence.dnq.XdRole
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject
import jetbrains.jetpass.userManagement.persistence.dnq.feature.XdHubFeature
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/**
 * The sign-in server's items, by kind.
 */
@Component("daoContainer")
class JetPassDAOContainer {
    val jetPassUserDAO = JetPassUserDAO()
    val jetPassUserGroupDAO = JetPassUserGroupDAO()
    /**
     * Another name for the same group DAO instance.
     */
    val userGroupDAO: JetPassUserGroupDAO get() = jetPassUserGroupDAO
    val jetPassProjectDAO = JetPassDAO<Project, XdProject>(XdProject)

    /**
     * `permission: {id}`: roles that give the permission themselves.
     */
    val roleDAO: JetPassDAO<Role, XdRole> = object : JetPassDAO<Role, XdRole>(XdRole) {
        // Matches a role when one of its own permissions has the argument's id; a missing argument
        // is null and matches nothing.
        override val filters: Map<String, (XdRole, Map<String, String>) -> Boolean> =
                mapOf("permission" to { role, args -> role.xdPermissions.asSequence().any { it.uuid == args["permission"] } })
    }

    val jetPassProjectRoleDAO = JetPassProjectRoleDAO()
    val authModuleDAO = AuthModuleDAO()
    val jetPassFeatureDAO = JetPassFeatureDAO()
}

/**
 * Granting roles in a project takes the right to update it.
 */
class JetPassProjectRoleDAO {
    /**
     * No project function is given, so both checks run in the global project.
     */
    val security = EntitySecurity<XdUUIDObject>(HubPermissions.updateProjectPermission, HubPermissions.updateProjectPermission)
}

class JetPassFeatureDAO {
    /**
     * False, too, when the switch can't be read.
     */
    fun isEnabledSafe(key: String): Boolean = try {
        legacyTransactional { XdHubFeature.isEnabled(key) }
    } catch (e: RuntimeException) {
        // Any runtime failure while reading turns into false rather than reaching the caller.
        false
    }
}
