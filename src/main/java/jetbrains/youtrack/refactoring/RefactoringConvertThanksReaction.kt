/*
 * Renames the thanks reaction label to thank-you through the base conversion helper.
 */
package jetbrains.youtrack.refactoring

import mu.KLogging

class RefactoringConvertThanksReaction : ConvertReactionLabelsRefactoringBase() {
    companion object : KLogging()

    override fun apply() {
        convertReactionLabel("thanks", "thank-you")
        markApplied()
    }
}
