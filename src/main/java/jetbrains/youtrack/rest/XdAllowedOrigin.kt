/*
 * Stores one allowed origin string as a persistent "AllowedOrigin" entity that belongs, as a
 * child, to the origins settings singleton.
 */
package jetbrains.youtrack.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp

class XdAllowedOrigin(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdAllowedOrigin>("AllowedOrigin", LegacyStoreContainer) {
        fun new(origin: String): XdAllowedOrigin {
            return new { this.origin = origin }
        }
    }

    var origin by xdRequiredStringProp()
    /**
     * Paired with the settings' allowedOrigins children collection, so both sides describe the
     * same link.
     */
    var settings: XdAllowedOriginsSettings by xdParent(XdAllowedOriginsSettings::allowedOrigins)


}
