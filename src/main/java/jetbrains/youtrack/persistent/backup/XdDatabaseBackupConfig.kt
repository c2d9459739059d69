/*
 * Holds the single stored backup configuration: whether scheduled backups run, retention and disk
 * settings, the target location, the cron schedule, the users to notify and the recorded backup
 * errors. The singleton starts with a daily schedule, and the cron expression is checked by the
 * cron validator each time the entity is flushed. Errors for a given backup file are found by
 * matching its file name.
 */
package jetbrains.youtrack.persistent.backup

import java.io.File

import jetbrains.charisma.maintenance.cronValidator
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.singleton.XdSingletonEntityType

class XdDatabaseBackupConfig(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdDatabaseBackupConfig>("DatabaseBackupConfig", LegacyStoreContainer) {
        override fun XdDatabaseBackupConfig.initSingleton() {
            cronExpression = "0 0 9 * * ?" // every day at 9 am
        }

        /**
         * Suffixes of backup archive files; declared var, so the whole array can be replaced.
         */
        var FILE_FORMATS = arrayOf(".zip", ".tar.gz")

    }

    var isOn by xdBooleanProp()
    var defragmentAfterBackup by xdBooleanProp()

    var zipArhive by xdBooleanProp()
    var backupCountToKeep: Int by xdIntProp()
    var timeToExhaustDisk by xdLongProp()
    var backupLocation: String? by xdStringProp()
    var cronExpression: String by xdRequiredStringProp()

    /**
     * Deleting a user clears this link, so a removed user does not block deletion or remain in the
     * notification list.
     */
    val notifiedUsers: XdMutableQuery<XdUser> by xdLink0_N(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)
    val errors: XdMutableQuery<XdDatabaseBackupError> by xdLink0_N(XdDatabaseBackupError)

    override fun beforeFlush() {
        super.beforeFlush()
        // The property is required, but an empty value still skips validation here.
        if (cronExpression.isNotEmpty()) {
            cronValidator.assertValidCronExpression(cronExpression)
        }
    }

    /**
     * Queries every backup error entity, not only those in errors, matching by bare file name
     * only. With duplicate names, the first match wins. The result is null when nothing matches or
     * the match has no message.
     */
    fun getErrorForBackupFile(file: File): String? {
        return XdDatabaseBackupError.filter {
            it.fileName eq file.name
        }.firstOrNull()?.errorMessage
    }

}
