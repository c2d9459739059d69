/*
 * Exposes the key and value pairs stored under a user's profile entity, backed directly by the
 * database rather than by a wrapped plugin profile.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.child_many
import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.toXd

/**
 * The properties (keys and values) a user's profile keeps.
 */
@RestInternal
open class PropertiesUserProfile : DatabaseEntity(), SecuredUserProfile {
    /**
     * Converted from entity on each read, so user and the access checks follow the stored profile.
     */
    override val xdEntity: XdUserProfile
        get() = entity.toXd()

    /**
     * The children are UserProfileProperty entities, linked back to this profile through their
     * profile property.
     */
    var properties: Collection<UserProfileProperty> by child_many(UserProfileProperty::class.java, UserProfileProperty::profile)
            .resource(UserProfilePropertiesResourceFactory)

    @get:JsonIgnore
    override val user: XdUser
        get() = xdEntity.user

    override fun canAccess(): Boolean = super<SecuredUserProfile>.canAccess()

    override fun canUpdate(): Boolean = super<SecuredUserProfile>.canUpdate()
}
