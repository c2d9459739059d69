/*
 * Grants and revokes named permission roles for users and groups, storing each grant as a role
 * link that carries a set of projects. Every public method first finds or creates the role named
 * by the permission group. It then adds or removes permissions on that role while a temporary
 * system principal is set, and updates the user's or group's link to the role. A failure while
 * changing permissions is logged, not thrown, so the link update still runs. Listeners hear about
 * affected users only when the user or group is not new.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.isNotEmpty
import jetbrains.youtrack.api.ring.UserPermissionChangeListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdSystemUser
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.groupRoles
import jetbrains.youtrack.persistent.userRoles
import jetbrains.youtrack.persistent.security.XdRole
import jetbrains.youtrack.persistent.security.XdUserRole
import jetbrains.youtrack.security.InternalPermissionManager
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.removeAll
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("internalPermissionsManager")
@LocalScoped
class YouTrackPermissionsManagerImpl : InternalPermissionManager {

    /**
     * The injection is optional; with no listener beans the empty default turns every notification
     * loop into a no-op.
     */
    @Autowired(required = false)
    var localListeners: List<UserPermissionChangeListener> = emptyList()

    override fun grantPermissionsToUser(permissionGroup: String,
                                        user: XdUser,
                                        permissions: Iterable<Permission>,
                                        projects: Iterable<XdProject>) {

        val role = findOrCreateRole(permissionGroup)

        // The role is shared by name, so permissions added here apply to everyone holding it, not
        // only to this user.
        try {
            asSystem {
                permissions.forEach { role.addPermission(it) }
            }
        } catch (e: Exception) {
            logger.error("Failed to add permission to role " + role.name, e)
        }

        // An existing link for this role is reused, so these methods create at most one link per
        // user and role.
        val existingUserRole = user.userRoles.query(XdUserRole::role eq role).firstOrNull()
        val modifiedUserRole = existingUserRole ?: XdUserRole.new {
            this.role = role
            this.user = user
        }

        // The project set is replaced rather than merged: granting for project A and then for
        // project B leaves only B.
        modifiedUserRole.projects.clear()
        modifiedUserRole.projects.addAll(projects)

        // notify listeners on permission change
        if (!user.isNew) {
            localListeners.forEach { it.permissionsChanged(sequenceOf(user)) }
        }
    }

    override fun revokePermissionsFromUser(permissionGroup: String,
                                           user: XdUser,
                                           permissions: Iterable<Permission>,
                                           projects: Iterable<XdProject>) {

        val role = findOrCreateRole(permissionGroup)

        try {
            asSystem {
                permissions.forEach { role.removePermission(it) }
            }
        } catch (e : Exception) {
            logger.error("Failed to revoke permissions from role " + role.name, e)
        }

        // Without an existing link no project scope changes, but the permissions above have
        // already been removed from the shared role.
        val modifiedUserRole = user.userRoles.query(XdUserRole::role eq role).firstOrNull()
        if (modifiedUserRole != null) {
            // Passing no projects clears the whole scope, while passing A removes only A and keeps
            // any other projects.
            if (projects.isNotEmpty()) {
                modifiedUserRole.projects.removeAll(projects)
            } else {
                modifiedUserRole.projects.clear()
            }
        }

        if (!user.isNew) {
            localListeners.forEach { it.permissionsChanged(sequenceOf(user)) }
        }
    }

    override fun grantPermissionsToGroup(permissionGroup: String,
                                         group: XdUserGroup,
                                         permissions: Iterable<Permission>,
                                         projects: Iterable<XdProject>) {
        val role = findOrCreateRole(permissionGroup)

        try {
            asSystem {
                permissions.forEach { role.addPermission(it) }
            }
        } catch (e: Exception) {
            logger.error("Failed to add permission to role " + role.name, e)
        }

        val existingUserRole = group.groupRoles.query(XdUserRole::role eq role).firstOrNull()
        val modifiedUserRole = existingUserRole ?: XdUserRole.new {
            this.role = role
            this.userGroup = group
        }

        modifiedUserRole.projects.clear()
        modifiedUserRole.projects.addAll(projects)

        if (!group.isNew) {
            // Every member of the group is reported, because the group's role applies to all of
            // them.
            localListeners.forEach { it.permissionsChanged(group.users.asSequence()) }
        }
    }

    private fun findOrCreateRole(permissionGroup: String): XdRole {
        // Looks up the role by exact name and creates it with that name if no match exists.
        return XdRole.findOrNew(XdRole.query(XdRole::name eq permissionGroup)) {
            name = permissionGroup
        }
    }

    override fun restrictTo(projects: Iterable<XdProject>): Unit {
        throw UnsupportedOperationException()
    }

    // Runs the action on behalf of a temporary system user, which is deleted afterwards
    private fun asSystem(action: () -> Unit) {
        // A new system user is created for each call and is deleted in the outer finally even when
        // the action throws.
        val tmp = XdSystemUser.new()
        try {
            val userEntity = tmp.entity
            val manager = principalManager
            try {
                manager.setTemporaryServerPrincipal(userEntity)
                action()
            } finally {
                // The inner finally clears the principal before the temporary user is deleted, so
                // the principal never points at a deleted entity.
                manager.unsetTemporaryServerPrincipal()
            }

        } finally {
            tmp.delete()
        }
    }
    companion object : KLogging()
}
