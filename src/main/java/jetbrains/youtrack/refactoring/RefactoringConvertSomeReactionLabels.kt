/*
 * Renames four reaction labels from old to new names through the base conversion helper, then
 * marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import mu.KLogging

class RefactoringConvertSomeReactionLabels : ConvertReactionLabelsRefactoringBase() {
    companion object : KLogging()

    override fun apply() {
        mapOf("okey" to "okay", "disturbed" to "surprised", "hello-hand" to "raised-hand", "zombie" to "mind-blown")
            .forEach { (old, new) -> convertReactionLabel(old, new) }

        markApplied()
    }

}
