/*
 * Works out whether a user, group or service already has a role or permission in a project, and
 * which actions could grant it. Each public entry point asks the permission cache for current
 * access, then builds a list of options. Users get group options (join an updatable group, or else
 * create a new one) followed by direct role grants. Groups and services get only direct role
 * grants. A permission is expanded into every role that contains it, so one permission can yield
 * several options, and any action the current DAO security rejects is dropped.
 */
package jetbrains.jetpass.dao.access.view

import jetbrains.jetpass.api.Service
import jetbrains.jetpass.api.authority.AuthorityHolder
import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.api.security.Permission
import jetbrains.jetpass.api.security.Project
import jetbrains.jetpass.api.security.Role
import jetbrains.jetpass.dao.api.permissionCache.PermissionCache
import jetbrains.jetpass.dao.dnq.api.JetPassDAOContainer
import jetbrains.jetpass.dao.dnq.api.resolveOrNull

class AccessGranter(
    val daoContainer: JetPassDAOContainer,
    val permissionCache: PermissionCache
) {
    /**
     * Options are built even when the cache reports access, with group options placed before
     * direct role grants.
     */
    fun forUser(user: User, project: Project, role: Role) = OptionList(
        permissionCache
            .user(user.id)
            .toProject(project.id)
            .withRole(role.id)
            .canAccess(),
        (getGroupOptions(user, project, role) + getGrantRoleOptions(user, project, role)).toList()
    )

    fun forUser(user: User, project: Project, permission: Permission) = OptionList(
        permissionCache
            .user(user.id)
            .toProject(project.id)
            .withPermission(permission.id)
            .canAccess(),
        (getGroupOptions(user, project, permission) + getGrantRoleOptions(user, project, permission)).toList()
    )

    /**
     * No group options are built here, because only users join groups.
     */
    fun forGroup(group: UserGroup, project: Project, role: Role) = OptionList(
        permissionCache
            .group(group.id)
            .toProject(project.id)
            .withRole(role.id)
            .canAccess(),
        getGrantRoleOptions(group, project, role).toList()
    )

    fun forGroup(group: UserGroup, project: Project, permission: Permission) = OptionList(
        permissionCache
            .group(group.id)
            .toProject(project.id)
            .withPermission(permission.id)
            .canAccess(),
        getGrantRoleOptions(group, project, permission).toList()
    )

    /**
     * Services, like groups, get only direct role-grant options.
     */
    fun forService(service: Service, project: Project, role: Role) = OptionList(
        permissionCache
            .service(service.id)
            .toProject(project.id)
            .withRole(role.id)
            .canAccess(),
        getGrantRoleOptions(service, project, role).toList()
    )

    fun forService(service: Service, project: Project, permission: Permission) = OptionList(
        permissionCache
            .service(service.id)
            .toProject(project.id)
            .withPermission(permission.id)
            .canAccess(),
        getGrantRoleOptions(service, project, permission).toList()
    )

    // Offers joining an existing group with access; only when none is usable, offers creating a new one
    private fun getGroupOptions(user: User, project: Project, permission: Permission): Sequence<AccessGrantOption> {
        // Builds the query text from the project, permission and user ids, and the results are
        // candidate groups. Each one becomes an option only if createAddGroupOption accepts it.
        val groupsWithAccessQuery = "access(project: {${project.id}}, with: {${permission.id}}) and not user: {${user.id}}"
        // Collecting into a list lets the emptiness check and the returned sequence share one
        // evaluation, so the query and security checks do not run twice.
        val result1 = daoContainer.userGroupDAO.allItems.query(groupsWithAccessQuery)
            .map { createAddGroupOption(it) }
            .filterNotNull()
            .toList()
            .asSequence()

        return if (result1.none()) {
            // This branch runs only when no group can be joined. It proposes one new group per
            // role containing the permission, each role getting its own generated name.
            rolesContainingPermission(permission)
                .map { createNewGroupOption(project, it) }
                .filterNotNull()
        } else {
            result1
        }
    }

    private fun getGroupOptions(user: User, project: Project, role: Role): Sequence<AccessGrantOption> {
        val groupsWithAccessQuery = "access(project: {${project.id}}, with: {${role.id}}) and not user: {${user.id}}"
        val result1 = daoContainer.userGroupDAO.allItems.query(groupsWithAccessQuery)
            .map { createAddGroupOption(it) }
            .filterNotNull()
            .toList()
            .asSequence()

        return if (result1.none()) {
            // Unlike the permission variant, this yields at most one new-group option, for exactly
            // this role.
            sequenceOf(createNewGroupOption(project, role)).filterNotNull()
        } else {
            result1
        }
    }

    private fun createNewGroupOption(project: Project, role: Role): AccessGrantOption? {
        val xdProject = project.resolveOrNull(daoContainer.jetPassProjectDAO)

        // Both checks must pass: creating a user group and creating a project role in this
        // project.
        return if (daoContainer.jetPassUserGroupDAO.security.canCreate(xdProject) &&
            daoContainer.jetPassProjectRoleDAO.security.canCreate(xdProject)
        ) {
            AddNewGroupOption(createUniqueGroupName(project, role), project, role)
        } else {
            null
        }
    }

    /**
     * Appends a counter until the name is unused. For example, with project "Web" and role
     * "Developer", it tries "Web Developers", then "Web Developers 1", then "Web Developers 2".
     */
    private fun createUniqueGroupName(project: Project, role: Role): String {
        val groupNameBase = "${project.name} ${role.name}s"
        var groupName = groupNameBase
        var attempt = 1
        while (daoContainer.userGroupDAO.getFirstByName(groupName) != null) {
            groupName = "$groupNameBase ${attempt++}"
        }
        return groupName
    }

    private fun createAddGroupOption(userGroup: UserGroup): AccessGrantOption? {
        val groupDAO = daoContainer.jetPassUserGroupDAO

        val xdGroup = groupDAO.resolveOrNull(userGroup)
        // The option is offered only if the group resolves and the current security allows
        // updating it. Otherwise it returns null, which callers filter out.
        return if (xdGroup != null && groupDAO.security.canUpdate(xdGroup)) {
            AddGroupOption(userGroup)
        } else {
            null
        }
    }

    /**
     * Yields one candidate per role holding the permission, and each candidate still passes the
     * per-role check below.
     */
    private fun getGrantRoleOptions(authorityHolder: AuthorityHolder, project: Project, permission: Permission): Sequence<AccessGrantOption> =
        rolesContainingPermission(permission)
            .flatMap { getGrantRoleOptions(authorityHolder, project, it) }

    private fun getGrantRoleOptions(authorityHolder: AuthorityHolder, project: Project, role: Role): Sequence<AccessGrantOption> =
        if (authorityHolder.projectRoles.asSequence().none { it.project.id == project.id && it.role.id == role.id }) {
            sequenceOf(createGrantRoleOption(project, role)).filterNotNull()
        } else {
            emptySequence()
        }

    private fun createGrantRoleOption(project: Project, role: Role): AccessGrantOption? {
        val xdProject = project.resolveOrNull(daoContainer.jetPassProjectDAO)
        // A direct grant needs permission to create a project role in this project. If that is
        // missing, it returns null.
        return if (daoContainer.jetPassProjectRoleDAO.security.canCreate(xdProject)) {
            GrantRoleOption(project, role)
        } else {
            null
        }
    }

    private fun rolesContainingPermission(permission: Permission): Sequence<Role> =
        daoContainer.roleDAO.allItems.query("permission: {${permission.id}}").asSequence()

    /**
     * hasAccessAlready comes from the permission cache, and options are the possible grant actions
     * in the order they were built.
     */
    class OptionList(
        val hasAccessAlready: Boolean,
        val options: List<AccessGrantOption>
    )
}
