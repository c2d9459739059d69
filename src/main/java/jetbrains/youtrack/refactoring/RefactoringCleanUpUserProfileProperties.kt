/*
 * Deletes two raw properties from every user profile entity in batches of 1000, then marks the
 * refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdUserProfile

class RefactoringCleanUpUserProfileProperties : XdRefactoring() {
    override fun apply() {
        XdUserProfile.all().processInBatches("Removing XdUserProfile::feedSortAsc, XdUserProfile::vcsPromoSeen properties: %d completed", 1000) {
            it.entity.deleteProperty("feedSortAsc")
            it.entity.deleteProperty("vcsPromoSeen")
        }
        markApplied()
    }
}
