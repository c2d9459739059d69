/*
 * Removes sharing settings. Each watch folder's sharingSetting and updateShareSetting links are
 * cleared, together with the user group's sharedFolderSettings back-link. Then all SharingSetting
 * entities are deleted in a raw store transaction, the entity type is dropped and the refactoring
 * is marked applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.XdWatchFolder

class RefactoringDeleteSharingSettings : XdRefactoring() {
    override fun apply() {
        XdWatchFolder.all().processInBatches("processed %d sharing settings") {
            val setting = it.entity.getLink("sharingSetting")
            if (setting != null) {
                setting.getLink("userGroup")?.deleteLink("sharedFolderSettings", setting)
                it.entity.deleteLink("sharingSetting", setting)
            }
            val updateSettings = it.entity.getLink("updateShareSetting")
            if (updateSettings != null) {
                updateSettings.getLink("userGroup")?.deleteLink("sharedFolderSettings", updateSettings)
                it.entity.deleteLink("updateShareSetting", updateSettings)
            }
        }
        // Runs after unlinking, so no folder or group still references the deleted entities.
        persistentEntityStore.executeInTransaction { txn ->
            txn.getAll("SharingSetting").asSequence().forEach { it.delete() }
        }
        transientEntityStore.deleteEntityTypeRefactoring("SharingSetting")
        markApplied()
    }
}
