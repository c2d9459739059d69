/*
 * Keeps a root user in place when a root user is merged or deleted. A non-guest successor is
 * marked as root. Otherwise the first non-root, non-guest user with ADMIN_UPDATE_APP is chosen,
 * and failing that any non-root, non-guest user.
 */
package jetbrains.charisma.persistence.user

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.markAsRoot
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

@Component
class RootUserMergeHandler : UserMergeHandler {
    override val priority: Int = 1000

    override fun userMerged(from: XdUser, into: XdUser) {
        if (from.root) {
            if (into.isGuest) {
                val admin = XdUser.allUsers.asSequence().firstOrNull {
                    security.hasPermission(it, Permission.ADMIN_UPDATE_APP) && !it.root && !it.isGuest
                }
                (admin ?: XdUser.allUsers.asSequence().firstOrNull {
                    !it.root && !it.isGuest
                })?.markAsRoot()
            } else {
                into.markAsRoot()
            }
        }
    }

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        // Deletion follows exactly the same path as a merge into the successor.
        userMerged(deleted, successor)
    }
}
