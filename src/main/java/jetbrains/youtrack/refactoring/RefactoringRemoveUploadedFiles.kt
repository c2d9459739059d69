package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.persistentEntityStore

/**
 * Deletes the files of unfinished uploads, an entity type the server no longer keeps.
 */
open class RefactoringRemoveUploadedFiles : XdRefactoring() {
    override fun apply() {
        persistentEntityStore.executeInTransaction { txn ->
            txn.getAll("UploadedFile").toList().forEach { it.delete() }
        }
        markApplied()
    }
}
