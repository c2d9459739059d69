package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.markAsRoot
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query

/**
 * Marks the user of the root login as root where no user is marked so.
 */
open class RefactoringRestoreMissingRootUserFlag : XdRefactoring() {
    override fun apply() {
        if (XdUser.query(XdUser::root eq true).isEmpty) {
            XdUser.findUser(ConfigurationParameter.getParameter("jetbrains.youtrack.root.login", "root"))?.markAsRoot()
        }
        markApplied()
    }
}
