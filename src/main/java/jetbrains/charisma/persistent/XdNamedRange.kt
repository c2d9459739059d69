/*
 * Declares a persistent enumeration of named date ranges, each stored as a "NamedRange" entity in
 * the legacy store container.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdNamedRange(entity: Entity) : XdEnumEntity(entity) {

    /**
     * The companion is the entity type, so constants are reached as XdNamedRange.TODAY and so on.
     */
    companion object : XdEnumEntityType<XdNamedRange>("NamedRange", LegacyStoreContainer) {
        /**
         * Each enumField delegate adds one constant; the empty block sets no extra fields.
         */
        val TODAY by enumField {}
        val TOMORROW by enumField {}
        val YESTERDAY by enumField {}
        val LAST_WORKING_DAY by enumField {}
        val NEXT_WEEK by enumField {}
        val THIS_WEEK by enumField {}
        val NEXT_MONTH by enumField {}
        val NEXT_YEAR by enumField {}
        val THIS_MONTH by enumField {}
        val THIS_YEAR by enumField {}
        val LAST_WEEK by enumField {}
        val LAST_MONTH by enumField {}
        val LAST_YEAR by enumField {}
    }
}
