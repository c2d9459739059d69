package jetbrains.jetpass.userManagement.persistence.dnq.feature

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp

/**
 * A switch of a feature of the sign-in server, off unless stored as on.
 */
class XdHubFeature(entity: Entity) : XdEntity(entity) {
    var key by xdRequiredStringProp(unique = true)
    var enabled by xdBooleanProp()

    companion object : XdNaturalEntityType<XdHubFeature>() {
        fun isEnabled(key: String): Boolean = query(XdHubFeature::key eq key).firstOrNull()?.enabled ?: false
    }
}
