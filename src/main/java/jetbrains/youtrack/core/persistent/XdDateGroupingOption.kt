package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

/**
 * A way to group the values of a date field, as the date field service reads it.
 */
class XdDateGroupingOption(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdDateGroupingOption>("DateGroupingOption", LegacyStoreContainer)
}
