/*
 * Checks access to one entity type, either for a single entity through isAccessible or for a whole
 * query through filterAccessible. By default both check a read by the logged-in user with the
 * basic security cache. Implementations supply the entity type, the project lookup and the
 * hidden-stuff check. isSecuredReadAccessible then combines that project-wide check with the
 * entity's own permitted groups and users.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.SecurityCompatible
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.lastOrNull

interface XdEntitySecurityService<T : XdEntity> {
    val xdEntityType: XdEntityType<T>
    fun isAccessible(
        xdEntity: T,
        project: XdProject? = null,
        operation: Operation = Operation.READ,
        user: XdUser = xdLoggedInUser,
        securityCache: SecurityCache = basicSecurityCache
    ): Boolean

    fun filterAccessible(
        xdEntities: XdQuery<out T>,
        project: XdProject? = null,
        operation: Operation = Operation.READ,
        user: XdUser = xdLoggedInUser,
        securityCache: SecurityCache = basicSecurityCache
    ): XdQuery<T>

    fun getProjectSafe(xdEntity: T): XdProject?
    fun hasHiddenStuffReadAccess(user: XdUser, project: XdProject, securityCache: SecurityCache): Boolean


    fun isSecuredReadAccessible(xdEntity: SecurityCompatible,
                                user: XdUser,
                                project: XdProject?,
                                securityCache: SecurityCache
    ): Boolean {
        // Project-wide hidden-stuff access bypasses the entity's own lists; with a null project,
        // only the entity's groups and users decide.
        return (project != null && hasHiddenStuffReadAccess(user, project, securityCache))
                || xdEntity.isPermitted(user, securityCache)
    }

    // An entity without permitted groups and users is visible to everyone
    private fun SecurityCompatible.isPermitted(user: XdUser, securityCache: SecurityCache) =
            if (permittedGroup.lastOrNull() == null) {
                // With no groups listed, the entity is visible to everyone when no users are
                // listed either, and otherwise only to a listed user.
                permittedUser.lastOrNull() == null || permittedUser.contains(user)
            } else {
                // A user listed directly is accepted even when they belong to no permitted group.
                securityCache.isUserInGroups(permittedGroup, user) || permittedUser.contains(user)
            }

    /**
     * Null by default; implementations may override it.
     */
    val createPermission: Permission? get() = null
}
