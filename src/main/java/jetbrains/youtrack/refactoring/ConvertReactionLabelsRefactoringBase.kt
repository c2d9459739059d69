/*
 * Gives refactorings a helper that renames one reaction label to another on every reaction
 * carrying it, in a single transaction.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.persistent.reaction.XdReaction
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList

abstract class ConvertReactionLabelsRefactoringBase : XdRefactoring() {
    /**
     * Matches are collected with toList before any is renamed. Any exception is logged as a
     * warning and not rethrown, so a failed conversion does not stop the caller.
     */
    protected fun convertReactionLabel(oldLabel: String, newLabel: String) {
        try {
            transactional {
                XdReaction.all().filter { it.reaction.eq(oldLabel) }.toList().forEach { it.reaction = newLabel }
            }
        } catch (e: Exception) {
            logger.warn("Failed to convert issue comment reactions $oldLabel", e)
        }
    }
}
