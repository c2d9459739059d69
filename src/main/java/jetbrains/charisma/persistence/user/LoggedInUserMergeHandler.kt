/*
 * Keeps the session's logged-in identity valid when a user is merged into another or deleted. Both
 * callbacks share one routine that logs the successor in, but only if the affected user is the one
 * currently logged in.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.securityNavigator
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull

import org.springframework.stereotype.Component

@Component
class LoggedInUserMergeHandler : UserMergeHandler {
    override val priority: Int = 100

    override fun userMerged(from: XdUser, into: XdUser) {
        replaceCurrentUser(from, into)
    }

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        replaceCurrentUser(deleted, successor)
    }

    private fun replaceCurrentUser(from: XdUser, into: XdUser) {
        // Merges or deletions of any other user leave the current session untouched.
        if (xdLoggedInUserOrNull == from) {
            securityNavigator.login(into.entity, false)
        }
    }
}
