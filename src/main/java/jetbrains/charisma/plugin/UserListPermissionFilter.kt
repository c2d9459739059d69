/*
 * Spring component that trims a user list to the users the logged-in user may read.
 */
package jetbrains.charisma.plugin

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import org.springframework.stereotype.Component

@Component
class UserListPermissionFilter {
    fun filterUsers(users: Iterable<XdUser>): Iterable<XdUser> {
        val currentUser = xdLoggedInUser
        // Either permission returns the input unchanged; otherwise intersect keeps only the
        // current user, giving an empty set if that user is not in the list.
        return when {
            currentUser.hasPermission(Permission.READ_USER_BASIC) -> users
            currentUser.hasPermission(Permission.READ_USER) -> users
            else -> users.intersect(listOf(currentUser))
        }
    }
}
