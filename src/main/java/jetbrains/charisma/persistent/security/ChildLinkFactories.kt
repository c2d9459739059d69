package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.ChildLinkSequenceResourceFactory
import kotlin.reflect.KMutableProperty1

/**
 * The users an entity links to: a user to add is given by its id or, alone, by its Hub id.
 */
class ChildLinkUserFactory<P : DatabaseEntity> : ChildLinkSequenceResourceFactory<P, User>() {
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, Collection<User>>, meta: MetaData<P, Collection<User>>): Any =
            object : ChildLinkSequenceResource<P, User>(parent, property, meta) {
                override fun doFind(value: User): User? = User.find(value)
            }
}

/**
 * The groups an entity links to: a group to add is given by its id or, alone, by its Hub id, and
 * must be readable.
 */
class ChildLinkGroupFactory<P : DatabaseEntity> : ChildLinkSequenceResourceFactory<P, UserGroup>() {
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, Collection<UserGroup>>, meta: MetaData<P, Collection<UserGroup>>): Any =
            object : ChildLinkSequenceResource<P, UserGroup>(parent, property, meta) {
                override fun doFind(value: UserGroup): UserGroup? = UserGroup.findSecured(value)
            }
}
