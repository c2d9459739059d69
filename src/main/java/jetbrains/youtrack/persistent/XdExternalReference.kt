/*
 * Persists a reference to an outside object as a required string id plus exactly one plugin usage.
 * Deleting the linked plugin usage deletes every reference that points at it, because of the
 * CASCADE policy.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

open class XdExternalReference(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdExternalReference>("ExternalReference", LegacyStoreContainer)

    var id by xdRequiredStringProp()
    var integration by xdLink1(XdPluginUsage, onTargetDelete = OnDeletePolicy.CASCADE)
}
