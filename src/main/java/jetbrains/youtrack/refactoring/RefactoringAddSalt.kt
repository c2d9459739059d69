/*
 * Gives each user account whose salt is null a newly generated salt, processed in batches of 1000,
 * then records this refactoring as applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.user.PasswordGenerator
import kotlinx.dnq.query.*

class RefactoringAddSalt : XdRefactoring() {
    override fun apply() {
        XdUser.filter { it.salt.eq(null) }.processInBatches("Adding salt to %d user accounts", 1000) {
            it.salt = PasswordGenerator.generate()
        }
        markApplied()
    }
}
