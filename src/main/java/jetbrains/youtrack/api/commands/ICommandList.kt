package jetbrains.youtrack.api.commands

/**
 * A parsed command: its parts in order.
 */
interface ICommandList {
    val commands: List<Command>

    /**
     * One part of a command.
     */
    interface Command {
        /**
         * What applies the part, null while the part is incomplete.
         */
        val commandExecutor: ICommandExecutor?
    }
}
