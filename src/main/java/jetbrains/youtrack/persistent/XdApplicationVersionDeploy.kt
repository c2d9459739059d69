/*
 * Persists a deploy record in LegacyStoreContainer, holding a long timestamp and two nullable
 * version strings, old and new, each of which may be unset.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

class XdApplicationVersionDeploy(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdApplicationVersionDeploy>("ApplicationVersionDeploy", LegacyStoreContainer)

    var timestamp by xdLongProp()
    var oldTouchedByVersion by xdStringProp()
    var newTouchedByVersion by xdStringProp()
}
