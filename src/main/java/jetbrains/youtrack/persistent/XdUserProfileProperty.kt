/*
 * Stores one string key and optional value belonging to a user profile, persisted as the
 * "UserProperty" entity type, with each key unique within its profile.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.xdParent_opposite_multi
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdUserProfileProperty(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdUserProfileProperty>("UserProperty", LegacyStoreContainer) {
        /**
         * Profile and key together form a unique index, so a profile can hold only one property
         * per key.
         */
        override val compositeIndices: List<List<KProperty1<XdUserProfileProperty, *>>>
            get() = listOf(
                listOf(XdUserProfileProperty::profile, XdUserProfileProperty::key)
            )
    }

    /**
     * The property is a child of its profile's properties collection.
     */
    val profile by xdParent_opposite_multi(XdUserProfile::properties)
    var key by xdRequiredStringProp()
    /**
     * Unlike key, value is optional and may be null.
     */
    var value by xdStringProp()
}
