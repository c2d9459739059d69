/*
 * Abstract persistent entity holding the groups and users an object is shared with, each stored
 * under a link name the subclass supplies. updateFrom runs the base update first, then replaces
 * both collections with persisted lookups of the incoming entity's members.
 */
package jetbrains.charisma.persistent.visibility

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_many

abstract class SharingSettings(usersLinkName: String = "", groupsLinkName: String = "") : DatabaseEntity() {

    /**
     * Access to the settings entity itself is never restricted; every caller passes this check.
     */
    override fun canAccess() = true

    var permittedGroups: Collection<UserGroup> by directed_many(UserGroup::class.java).by(groupsLinkName)

    var permittedUsers: Collection<User> by directed_many(User::class.java).by(usersLinkName)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Resolve each referenced entity to its persisted counterpart
        applyCollection(that, SharingSettings::permittedGroups) { it.permittedGroups.map { group -> UserGroup.find(group) } }
        applyCollection(that, SharingSettings::permittedUsers) { it.permittedUsers.map { user -> User.find(user) } }
    }
}
