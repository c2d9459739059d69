package jetbrains.youtrack.api.commands

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField

/**
 * Offers fixes for a command value that could not be applied.
 */
interface CommandQuickFixProvider {
    /**
     * The fixes for [value] of [field]; null or empty when there are none.
     */
    fun provideFixes(field: IField?, value: String?, context: IContext): Collection<CommandQuickFix>?
}
