package jetbrains.youtrack.refactoring

/**
 * Users stay listed in the group of all users: every user joins it when made, and access checks
 * (a folder or issue shared with the group) read the groups a user is listed in.
 */
open class RefactoringRemoveUsersFromAllUsersGroup : XdRefactoring() {
    override fun apply() {
        markApplied()
    }
}
