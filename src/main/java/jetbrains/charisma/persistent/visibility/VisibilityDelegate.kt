/*
 * Exposes an entity's visibility as a property delegate. Reading returns a limited view when the
 * subclass reports the entity as secured, and an unlimited view otherwise. Writing null or an
 * unlimited value makes the entity visible to all users. Any other value is copied into the
 * limited view, optionally after checking that a current user lacking the hidden-items read
 * permission keeps access. Subclasses supply the group and user property names, the secured test
 * and the implicitly permitted users.
 */
package jetbrains.charisma.persistent.visibility

import javax.ws.rs.ClientErrorException

import jetbrains.charisma.main.ChildResourceFactory
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find

import kotlinx.dnq.query.asSequence

import webr.framework.controller.BaseApplication

import kotlin.reflect.KProperty

abstract class VisibilityDelegate<T : DatabaseEntity> : LinkDelegate<T, Visibility>(
        LinkMetaData(resourceFactory = ChildResourceFactory<T, Visibility>())) {

    abstract val groupPropertyName: String
    abstract val userPropertyName: String

    /**
     * Read from the current request on each access. A missing parameter gives false, and toBoolean
     * gives false for any text other than "true" in any letter case.
     */
    private val checkNeededParam: Boolean
        get() = BaseApplication.getRequest().getParameter("checkNeeded")?.toBoolean() ?: false

    override fun getValue(thisRef: T, property: KProperty<*>): Visibility? {
        return if (isSecured(thisRef)) wrap(thisRef) else {
            val entity = thisRef.entity

            XodusDatabase.wrap(UnlimitedVisibility::class.java, entity)
        }
    }

    abstract fun isSecured(thisRef: T): Boolean
    abstract fun setVisibleToAllUsers(thisRef: T)
    abstract fun getImplicitPermittedUsers(thisRef: T): List<User>

    override fun setValue(thisRef: T, property: KProperty<*>, value: Visibility?) {
        if (value == null || value is UnlimitedVisibility) {
            setVisibleToAllUsers(thisRef)
        } else {
            if (checkNeededParam && !xdLoggedInUser.hasPermission(Permission.READ_HIDDEN_STUFF)) {
                val limited = value as LimitedVisibility

                val usersGroups = xdLoggedInUser.groups.asSequence().map {
                    XodusDatabase.wrap(UserGroup::class.java, it.entity) }.toSet()

                // Fields the incoming value doesn't provide fall back to the entity's current
                // limited visibility, or to an empty set if it is unlimited, so a partial update
                // is checked against the merged result.
                val permittedUsers = if (limited.provides(LimitedVisibility::permittedUsers)) {
                    limited.permittedUsers.map { it.find() }
                } else {
                    (getValue(thisRef, property) as? LimitedVisibility)?.permittedUsers ?: setOf()
                }

                val permittedGroups = if (limited.provides(LimitedVisibility::permittedGroups)) {
                    limited.permittedGroups.map { it.find() }
                } else {
                    (getValue(thisRef, property) as? LimitedVisibility)?.permittedGroups ?: setOf()
                }

                // the current user must stay able to see the entity, directly or through one of their groups
                if (!permittedUsers.contains(XodusDatabase.wrap(User::class.java, xdLoggedInUser.entity)) &&
                        !permittedGroups.any { usersGroups.contains(it) }) {
                    // Status 417 rejects an update that would hide the entity from the user making
                    // it.
                    throw ClientErrorException(417)
                }
                wrap(thisRef).updateFrom(value as jetbrains.gap.resource.Entity)
            } else {
                wrap(thisRef).updateFrom(value as jetbrains.gap.resource.Entity)
            }
        }
    }

    /**
     * Builds the limited view from the subclass's property names and its implicitly permitted
     * users.
     */
    private fun wrap(thisRef: T): LimitedVisibility {
        return XodusDatabase.wrap(LimitedVisibility::class, thisRef.entity,
                groupPropertyName,
                userPropertyName,
                getImplicitPermittedUsers(thisRef))
    }
}
