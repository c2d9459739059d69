/*
 * Records a failed backup as a persistent file entity that carries the backup file's name, the
 * time of failure and an error message. The custom factory fills these fields and then runs an
 * optional caller initializer. The message is taken from the deepest cause in the exception chain
 * that has one. Access checks deny every operation to every user.
 */
package jetbrains.youtrack.persistent.backup

import java.io.File

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

@ApiJsIgnore
class XdDatabaseBackupError(entity: Entity) : XdPersistentFile(entity) {
    companion object : XdNaturalEntityType<XdDatabaseBackupError>("DatabaseBackupError", LegacyStoreContainer) {
        fun new(file: File, error: Throwable?, init: ((XdDatabaseBackupError).() -> Unit)? = null): XdDatabaseBackupError {
            // Resolves to the entity type's own init-block overload, not to this three-argument
            // factory.
            return XdDatabaseBackupError.new {
                date = System.currentTimeMillis()
                this.name = file.name
                this.fileName = file.name
                this.errorMessage = when {
                    error == null -> "Unknown error. Check server logs for details"
                    else -> extractErrorMessage(error)
                }
                // Runs last, so the caller can overwrite any default set above.
                init?.invoke(this)
            }
        }

        /**
         * Recurses to the innermost cause first and falls back outward on null; e.g. A("a") caused
         * by B(null message) gives "a".
         */
        private fun extractErrorMessage(error: Throwable): String? {
            return error.cause?.let { extractErrorMessage(it) } ?: error.message
        }
    }

    var date by xdLongProp()
    var fileName by xdStringProp()
    var errorMessage by xdStringProp()

    override fun isAccessible(operation: Operation, user: XdUser) = false
}
