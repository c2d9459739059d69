package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.persistentEntityStore

/**
 * Deletes the stored permission values: permissions are an enumeration of the code.
 */
open class RefactoringRemovePermissionsEnum : XdRefactoring() {
    override fun apply() {
        persistentEntityStore.executeInTransaction { txn ->
            txn.getAll("Permission").toList().forEach { it.delete() }
        }
        markApplied()
    }
}
