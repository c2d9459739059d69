/*
 * Applies a user group, or all users when the group is null, to an issue's visibility. The add,
 * remove or set mode comes from the base executor.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup

class VisibilityGroupCommandExecutor(private val visibilityGroup: XdUserGroup?, commandType: PredefinedCommandType?, commandList: ICommandList) : VisibilityCommandExecutor(commandType, commandList) {

    /**
     * A null group is shown under the localized all-users group name.
     */
    override fun getDebugDescription(): String? =
            visibilityGroup?.name ?: XdUserGroup.Companion.allUsersGroupInLocale

    override fun doExecute(issue: XdIssue) {
        if (visibilityGroup != null) {
            if (isAdd) {
                issue.permittedGroup.add(visibilityGroup)
            } else if (isRemove) {
                issue.permittedGroup.remove(visibilityGroup)
            } else {
                // Setting replaces every restriction: the issue ends with exactly this one group
                // and no individually permitted users.
                issue.permittedGroup.clear()
                issue.permittedGroup.add(visibilityGroup)
                issue.permittedUser.clear()
            }
        } else {
            // Adding or setting all users lifts every restriction; remove with a null group leaves the
            // issue as it was.
            if (!isRemove) {
                issue.permittedGroup.clear()
                issue.permittedUser.clear()
            }
        }
    }
}
