/*
 * Stores one key string and one value string under a user's profile, and finds its parent through
 * PropertiesUserProfile.properties.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.service.userProfileService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.parent_many_wrapper
import jetbrains.youtrack.persistent.XdUserProfileProperty
import kotlinx.dnq.toXd

/**
 * A key and value kept in a user's profile.
 */
@RestInternal
open class UserProfileProperty : DatabaseEntity() {
    override val xdEntity: XdUserProfileProperty
        get() = entity.toXd()

    var key by string()

    var value by string()

    /**
     * The parent side of PropertiesUserProfile.properties; updateFrom does not copy it.
     */
    var profile: PropertiesUserProfile? by nullableDelegate {
        parent_many_wrapper(PropertiesUserProfile::class.java, PropertiesUserProfile::properties)
    }

    /**
     * Rights depend on the owning profile's user, not on this entry: READ is checked for viewing
     * and UPDATE for changes.
     */
    override fun canAccess(): Boolean = userProfileService.isProfileAccessible(Operation.READ, xdEntity.profile.user)

    override fun canUpdate(): Boolean = userProfileService.isProfileAccessible(Operation.UPDATE, xdEntity.profile.user)

    /**
     * Only key and value are copied, so an incoming entity cannot move this entry to another
     * profile.
     */
    override fun updateFrom(that: Entity) {
        apply(that, UserProfileProperty::key)
        apply(that, UserProfileProperty::value)
    }
}
