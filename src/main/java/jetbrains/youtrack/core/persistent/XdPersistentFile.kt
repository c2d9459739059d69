package jetbrains.youtrack.core.persistent

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBlobProp
import kotlinx.dnq.xdStringProp
import mu.KLogger
import mu.KotlinLogging
import java.io.File
import java.io.InputStream

/**
 * A stored file: its name, its type and its bytes.
 */
open class XdPersistentFile(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPersistentFile>("PersistentFile", LegacyStoreContainer) {
        val logger: KLogger = KotlinLogging.logger(XdPersistentFile::class.java.name)

        fun new(content: InputStream, name: String): XdPersistentFile = new {
            this.content = content
            this.name = name
        }

        fun new(content: File, name: String): XdPersistentFile = new(content.inputStream(), name)
    }

    private var storedName by xdStringProp(dbName = "name")

    /** The file name; empty when none was given. */
    var name: String
        get() = storedName ?: ""
        set(value) {
            storedName = value
        }

    var mimeType by xdStringProp()
    var charset by xdStringProp()
    var extension by xdStringProp()
    var content: InputStream? by xdBlobProp()

    /** The length of the content in bytes; 0 without content. */
    val size: Long get() = entity.getBlobSize(CONTENT).coerceAtLeast(0L)

    val hasContent: Boolean get() = entity.getBlobSize(CONTENT) >= 0

    /** What [block] makes of the content, read once; null without content. */
    fun <T> withContent(block: (InputStream) -> T): T? = content?.use(block)

    /** Anyone may read a stored file; changing it takes the right to update the application. */
    open fun isAccessible(operation: Operation = Operation.READ, user: XdUser = xdLoggedInUser): Boolean =
            operation == Operation.READ || user.hasPermission(Permission.ADMIN_UPDATE_APP)
}

private const val CONTENT = "content"
