package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredStringProp

/**
 * A stored file attached to a document, which only some groups and users may be allowed to see.
 * Links to it are signed with a secret of its own.
 */
abstract class XdBaseAttachment(entity: Entity) : XdPersistentFile(entity), XdAttachment, XdVisibilityEntity {
    companion object : XdNaturalEntityType<XdBaseAttachment>("BaseAttachment", LegacyStoreContainer)

    override var secret by xdRequiredStringProp()

    abstract override var author: XdUser?
    abstract override var created: Long
    abstract override var updated: Long
    abstract override var metaData: String?
    abstract override var draft: Boolean
    abstract override var removed: Boolean

    override fun isImage(): Boolean = mimeType?.lowercase()?.startsWith("image/") ?: false

    override fun withName(name: String) {
        setFileName(name)
    }
}
