/*
 * Persistent enum of detail levels stored under the "DetailLevel" type.
 */
package jetbrains.youtrack.persistent.watchfolder

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.xdIntProp

open class XdDetailLevel(entity: Entity) : XdEnumEntity(entity) {

    /**
     * Ranks the levels: SUMMARY 10, PROPERTIES 20, DESCRIPTION 30.
     */
    var ord by xdIntProp()

    companion object : XdEnumEntityType<XdDetailLevel>("DetailLevel", LegacyStoreContainer) {
        val SUMMARY by enumField { ord = 10 }
        val PROPERTIES by enumField { ord = 20 }
        val DESCRIPTION by enumField { ord = 30 }
    }
}
