/*
 * Resolves which projects a user may access for each permission, by expanding the user's roles
 * into permission-to-project maps held only in memory. getPermissionToProjectInMemory is the hub
 * that the public lookups read from. System and service users get every project for every
 * permission, while other users get the union of projects from their roles. Role results are
 * filtered and sorted before they are returned, whereas group lookups read role projects straight
 * from the query layer.
 */
package jetbrains.youtrack.security

import java.util.ArrayList
import java.util.HashSet

import jetbrains.exodus.core.dataStructures.hash.HashMap
import jetbrains.youtrack.core.persistent.issue.ProjectComparator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.getUserRoles
import jetbrains.youtrack.persistent.groupRoles
import jetbrains.youtrack.persistent.security.XdUserRole

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toSet

abstract class AbstractYouTrackSecurity protected constructor() : BaseSecurity() {
    /**
     * A permission that none of the user's roles grants has no key in the map, so it yields an
     * empty list.
     */
    override fun getProjects(user: XdUser, permission: Permission, includeArchived: Boolean): List<XdProject> =
        getPermissionToProjectInMemory(user, includeArchived)[permission] ?: emptyList()

    /**
     * Copying into a HashSet drops the sort order that getProjects applied.
     */
    override fun getProjectsUnordered(user: XdUser, permission: Permission, includeArchived: Boolean): Collection<XdProject> =
        HashSet(getProjects(user, permission, includeArchived))
    /**
     * Roles with no projects add nothing here, unlike the in-memory expansion, where such a role
     * stands for all projects.
     */
    override fun getProjectsWithRoles(group: XdUserGroup): Set<XdProject> =
        group.groupRoles.flatMapDistinct(XdUserRole::projects).toSet()

    open fun getPermissionToProject(user: XdUser): Map<Permission, List<XdProject>> =
        getPermissionToProjectInMemory(user, false)

    open fun getPermissionToProjectInMemory(user: XdUser, includeArchived: Boolean): Map<Permission, List<XdProject>> {
        // Every permission maps to the same unfiltered list, so includeArchived has no effect for
        // these users.
        return if (user.isSystem || user.isService) {
            val projects = XdProject.all().toList()
            Permission
                .values()
                .associate { it to projects }
        } else {
            user.doGetPermissionToProjectInMemory(includeArchived)
        }
    }

    private fun XdUser?.doGetPermissionToProjectInMemory(includeArchived: Boolean): Map<Permission, List<XdProject>> {
        if (this == null) {
            return emptyMap()
        }
        val permissionToProjects = HashMap<Permission, MutableSet<XdProject>>()
        getUserRoles().forEach { ur ->
            ur.role.permissions.forEach perm@ { perm: Permission ->
                var projects = permissionToProjects[perm]
                if (projects != null && projects.isEmpty()) {
                    return@perm
                }
                if (projects == null) {
                    projects = jetbrains.exodus.core.dataStructures.hash.HashSet()
                    permissionToProjects[perm] = projects!!
                }
                // a role without projects applies to all projects
                if (ur.projects.isEmpty) {
                    projects!!.addAll(XdProject.all().asIterable())
                } else {
                    projects!!.addAll(ur.projects.asIterable())
                }
            }
        }
        // The second pass drops removed projects and, unless includeArchived is set, archived
        // ones, then sorts each list with ProjectComparator.
        val result = HashMap<Permission, List<XdProject>>()
        permissionToProjects.forEach { (key, value) ->
            val projectList = ArrayList<XdProject>()
            value.forEach { project ->
                if (!project.isRemoved && (includeArchived || !project.archived)) {
                    projectList.add(project)
                }
            }
            projectList.sortWith { o1, o2 -> ProjectComparator.compare(o1, o2) }
            result[key] = projectList
        }
        return result
    }
}
