/*
 * Keeps a single persistent settings record holding a flag for accepting every origin and the
 * owned collection of specific allowed origins.
 */
package jetbrains.youtrack.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N

class XdAllowedOriginsSettings(entity: Entity) : XdEntity(entity) {

    var allowAllOrigins by xdBooleanProp()
    val allowedOrigins by xdChildren0_N(XdAllowedOrigin::settings)

    companion object : XdSingletonEntityType<XdAllowedOriginsSettings>("AllowedOriginsSettings", LegacyStoreContainer) {
        // Applied on first creation of the singleton, so new stores start with the flag off.
        override fun XdAllowedOriginsSettings.initSingleton() {
            allowAllOrigins = false
        }

    }
}
