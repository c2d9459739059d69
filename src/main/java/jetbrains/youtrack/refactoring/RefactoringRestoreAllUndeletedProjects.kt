/*
 * Clears the scheduled-for-removal flag on every project that has it set, then marks the
 * refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.scheduledForRemoval
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList

class RefactoringRestoreAllUndeletedProjects : XdRefactoring() {

    override fun apply() {
        // toList gathers the matches before any flag is changed.
        XdProject.all().filter { p -> p.scheduledForRemoval eq true }.toList().forEach {
            p -> p.scheduledForRemoval = false
        }
        markApplied()
    }
}
