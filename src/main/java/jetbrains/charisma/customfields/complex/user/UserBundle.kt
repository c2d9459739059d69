/*
 * A REST user bundle backed by an XdUsersBundle entity, with link collections for directly listed
 * users and groups. It also offers a read-only list combining both and a user list read from the
 * entity. Updates run the base Bundle update first, then copy the incoming individuals and groups
 * through applyCollection.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.userBasicReadFilter
import jetbrains.charisma.persistent.security.ChildLinkGroupFactory
import jetbrains.charisma.persistent.security.ChildLinkUserFactory
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.find
import kotlinx.dnq.query.asIterable

/**
 * Link factories shared by the individuals and groups delegates below.
 */
private val childLinkUser = ChildLinkUserFactory<UserBundle>()
private val childLinkGroup = ChildLinkGroupFactory<UserBundle>()

@RestPublic
class UserBundle : Bundle() {
    // Directly linked users, passed through userBasicReadFilter.
    var individuals: Collection<User> by directed_many(User::class.java)
        .resource(childLinkUser)
        .filter(userBasicReadFilter)

    var groups: Collection<UserGroup> by directed_many(UserGroup::class.java)
        .resource(childLinkGroup)

    // Users first, then groups, joined into one read-only list.
    @Suppress("unused")
    @RestInternal
    val values: List<DatabaseEntity> by readOnlyDelegate(CombinedBundleValues) {
        individuals + groups
    }

    // Reads xdEntity.users and wraps each raw entity as a User, then applies userBasicReadFilter
    // to the delegate.
    val aggregatedUsers: List<User> by readOnlyDelegate(AggregatedUserBundleValues) {
        xdEntity.users.asIterable().map { XodusDatabase.wrap(User::class.java, it.entity) as User }
    }.filter(userBasicReadFilter)

    override val xdEntity: XdUsersBundle by entityDelegate()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        // Incoming users are resolved to stored entities with find(), and groups go through
        // UserGroup.updateNotNull.
        applyCollection(that, UserBundle::individuals) { it.individuals.map { user -> user.find() as User } }
        applyCollection(that, UserBundle::groups) { it.groups.map { group -> UserGroup.updateNotNull(group) } }
    }

    override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE)
}
