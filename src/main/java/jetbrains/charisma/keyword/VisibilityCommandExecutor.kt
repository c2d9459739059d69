/*
 * An abstract base for commands that change who can see an issue, letting subclasses apply a group
 * or a user to the issue's permitted sets. It works out whether the command adds, removes or sets
 * by looking at its own command type and at the other executors in the same command list.
 * `execute` checks update permission before calling the subclass's `doExecute`. `getPresentation`
 * builds the text shown for the command from that same mode.
 */
package jetbrains.charisma.keyword

import javax.ws.rs.ForbiddenException

import jetbrains.charisma.Localization
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible

import webr.framework.function.HtmlStringUtil

/**
 * The command list is held so that `isAdd` can inspect sibling executors each time it is read.
 */
abstract class VisibilityCommandExecutor(protected var commandType: PredefinedCommandType?, protected var commndList: ICommandList): ICommandExecutor {

    // Without an explicit command type, other visibility executors in the same list turn this one into an "add"
    protected val isAdd: Boolean
        get() {
            if (PredefinedCommandType.add == commandType) {
                return true
            }
            // For example, two visibility values given with no command type each find the other
            // here, so both add rather than the second replacing the first.
            val otherExecutors = commndList.commands.map { it.commandExecutor }.filter{ it != null && it != this && it.field == this.field }
            return !otherExecutors.isEmpty() && commandType == null
        }


    protected val isRemove: Boolean
        get() = PredefinedCommandType.remove == commandType

    override val field: IField
        get() = predefinedFieldVisibleTo

    override fun isTailCommand(): Boolean {
        return false
    }

    override fun execute(issue: XdIssue) {
        // When access is denied, the exception is thrown before `doExecute`, so the issue's
        // permitted sets stay untouched.
        if (issue.isAccessible(Operation.UPDATE)) {
            doExecute(issue)
        } else {
            throw ForbiddenException(Localization.noPermissionToUpdateVisibility.invoke() as String)
        }
    }


    override fun getPresentation(): String {
        var action: String?
        if (isRemove) {
            action = Localization.removeValuePresentation.invoke() as String
        } else if (isAdd) {
            action = Localization.addValuePresentation.invoke() as String
        } else {
            action = Localization.setValuePresentation.invoke() as String
        }

        // The debug description comes from the subclass and goes through `HtmlStringUtil.html`
        // before it is placed inside the bold span.
        return action + " " + field.presentation + " <span class=\"bold\">" + HtmlStringUtil.html(getDebugDescription()) + "</span>"
    }

    protected abstract fun doExecute(issue: XdIssue)

}
