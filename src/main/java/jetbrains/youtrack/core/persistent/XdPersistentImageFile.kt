package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType

/**
 * A stored picture, such as a logo or an icon.
 */
class XdPersistentImageFile(entity: Entity) : XdPersistentFile(entity) {
    companion object : XdNaturalEntityType<XdPersistentImageFile>("PersistentImageFile", LegacyStoreContainer)
}
