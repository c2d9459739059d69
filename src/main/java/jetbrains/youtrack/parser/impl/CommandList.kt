package jetbrains.youtrack.parser.impl

import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList

/**
 * The parts of a command, in order.
 */
class CommandList(override val commands: List<ICommandList.Command> = emptyList()) : ICommandList {
    class Command(override val commandExecutor: ICommandExecutor?) : ICommandList.Command
}
