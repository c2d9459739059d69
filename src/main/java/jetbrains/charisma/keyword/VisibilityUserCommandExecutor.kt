/*
 * Applies a single user to an issue's visibility in add, remove or set mode, as decided by the
 * base executor.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

class VisibilityUserCommandExecutor(private val visibilityUser: XdUser, commandType: PredefinedCommandType?, commandList: ICommandList) : VisibilityCommandExecutor(commandType, commandList) {

    override fun getDebugDescription(): String? =
            visibilityUser.login

    override fun doExecute(issue: XdIssue) {
        if (isAdd) {
            issue.permittedUser.add(visibilityUser)
        } else if (isRemove) {
            issue.permittedUser.remove(visibilityUser)
        } else {
            // Setting clears both groups and users, so only this user remains permitted.
            issue.permittedUser.clear()
            issue.permittedGroup.clear()
            issue.permittedUser.add(visibilityUser)
        }
    }
}
