package jetbrains.youtrack.api.commands

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Applies one part of a command to issues.
 */
interface ICommandExecutor {
    /**
     * The field the executor changes, if any.
     */
    val field: IField?

    fun execute(issue: XdIssue)

    /**
     * What the executor does, as HTML shown before the command is applied.
     */
    fun getPresentation(): String?

    /**
     * The values the executor sets, as plain text.
     */
    fun getDebugDescription(): String?

    /**
     * Whether the executor runs after the other executors of the command.
     */
    fun isTailCommand(): Boolean
}
