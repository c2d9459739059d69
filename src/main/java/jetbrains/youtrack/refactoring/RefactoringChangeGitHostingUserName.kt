/*
 * Localizes the Git hosting integration user, then records the refactoring as applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.user.XdGitHostingIntegrationUser

class RefactoringChangeGitHostingUserName : XdRefactoring() {
    override fun apply() {
        XdGitHostingIntegrationUser.get().localize()
        markApplied()
    }
}
