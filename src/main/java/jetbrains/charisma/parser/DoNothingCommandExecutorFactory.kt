/*
 * A command executor factory whose default methods decline everything: canCreateExecutor answers
 * false and create returns null for any command type, field or context. A class that implements it
 * therefore never supplies an executor unless it overrides both methods.
 */
package jetbrains.charisma.parser

import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField

interface DoNothingCommandExecutorFactory : ICommandExecutorFactory {
    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        return false
    }

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        return null
    }
}
