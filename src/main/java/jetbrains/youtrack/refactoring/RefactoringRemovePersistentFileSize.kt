package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.XdPersistentFile

/**
 * Drops the stored sizes of files: a size is read from the content.
 */
open class RefactoringRemovePersistentFileSize : XdRefactoring() {
    override fun apply() {
        XdPersistentFile.all().processInBatches("Removed the stored size of %d files", 1000) {
            it.entity.deleteProperty("size")
        }
        markApplied()
    }
}
