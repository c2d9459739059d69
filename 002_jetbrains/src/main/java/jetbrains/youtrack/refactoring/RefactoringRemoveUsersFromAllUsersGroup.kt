package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

/**
 * Every user is in the group of all users without being listed there, so the listed users go.
 */
open class RefactoringRemoveUsersFromAllUsersGroup : XdRefactoring() {
    override fun apply() {
        XdUserGroup.query(XdUserGroup::allUsersGroup eq true).toList().forEach { group ->
            group.users.toList().forEach { group.users.remove(it) }
        }
        markApplied()
    }
}
