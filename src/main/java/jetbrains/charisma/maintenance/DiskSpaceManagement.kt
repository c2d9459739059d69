/*
 * Measures the space the entity store occupies, optionally adding the size of a local backup
 * directory. The store size and backup size are cached in volatile fields by invalidate(), while
 * blob usage is queried fresh on each read once the first invalidation has happened. Readers call
 * getStorageSize or storageSizeWithBackups; invalidateIfRequired lets callers trigger the first
 * measurement lazily.
 */
package jetbrains.charisma.maintenance

import java.io.File

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.databaseSettings
import jetbrains.exodus.entitystore.PersistentEntityStoreStatistics
import jetbrains.exodus.env.EnvironmentStatistics
import jetbrains.exodus.util.IOUtil
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.persistentEntityStore

import mu.KLogging

import org.springframework.stereotype.Component

@LocalScoped
@Component("diskSpaceManagement")
class DiskSpaceManagement {

    /**
     * Holds the environment DISK_USAGE total from the last invalidate(); it stays 0 until the
     * first call.
     */
    @Volatile
    private var storageSize = 0L
    @Volatile
    private var backupSize = 0L
    @Volatile
    private var onceInvalidated = false

    val storageSizeWithBackups: Long
        get() = getStorageSize() + backupSize

    fun getStorageSize(): Long {
        val result = storageSize
        // Blob usage is added only after the first invalidate(), so a read before that returns 0
        // plus nothing.
        return if (onceInvalidated) result + blobsDiskSpace() else result
    }

    fun invalidateIfRequired() {
        if (!onceInvalidated) {
            invalidate()
        }
    }

    fun invalidate() {
        val started = System.currentTimeMillis()
        val store = persistentEntityStore
        storageSize = persistentEntityStore.environment.statistics.getStatisticsItem(EnvironmentStatistics.Type.DISK_USAGE).total
        // Accumulated locally and written to the field once, so readers never see a partially
        // computed backup size.
        var backupSize: Long = 0
        // Backup size is counted only for non-hosted installations whose backup location is
        // non-empty and names an existing directory; otherwise it is reset to 0.
        if (!ConfigurationUtil.isYoutrackHosted) {
            val backupLocation = databaseSettings.backupLocation
            if (backupLocation != null && backupLocation.isNotEmpty()) {
                val dir = File(backupLocation)
                if (dir.exists() && dir.isDirectory) {
                    backupSize = IOUtil.getDirectorySize(dir, "", false)
                }
            }
        }
        this.backupSize = backupSize
        blobsDiskSpace()
        // Set last, so a reader that sees true also sees the sizes written above, since all three
        // fields are volatile.
        onceInvalidated = true
        val duration = System.currentTimeMillis() - started
        // Only measurements slower than one second are logged.
        if (duration > 1000L) {
            logger.warn("Occupied disk space calculated for '${store.location}' in ${duration}ms: [$storageSize]")
        }
    }

    private fun blobsDiskSpace(): Long {
        return persistentEntityStore.statistics.getStatisticsItem(PersistentEntityStoreStatistics.Type.BLOBS_DISK_USAGE).total
    }

    companion object : KLogging()
}
