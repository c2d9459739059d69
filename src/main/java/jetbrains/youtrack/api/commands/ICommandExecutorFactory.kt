package jetbrains.youtrack.api.commands

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * A field value that commands can apply.
 */
interface ICommandExecutorFactory {
    /**
     * Whether a command of [commandType] with this value may be applied to [field] in [context];
     * [isSuggest] is set while the command is being completed.
     */
    fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean

    fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor?

    /**
     * The selected projects the command would apply in: all of them when it may be applied, none
     * otherwise.
     */
    fun getProjectsForExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Set<XdProject> =
            if (canCreateExecutor(context, commandType, field, isSuggest)) context.selectedProjects.toSet() else emptySet()
}
