/*
 * Sets showLinksUnderDescription to true on every user profile, in batches.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdUserProfile
import mu.KLogging

class RefactoringChangeLinkBlockPositionDefault : XdRefactoring() {
    override fun apply() {
        try {
            XdUserProfile.all().processInBatches("Changing link block position defaults: %d") { profile ->
                profile.showLinksUnderDescription = true
            }
            markApplied()
        } catch (e: Throwable) {
            logger.error("User profile refactoring failed failed", e)
        }
    }

    companion object : KLogging()
}
