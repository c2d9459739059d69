/*
 * Adapts a feature flag as a REST resource: each read-only property delegates to the wrapped flag
 * on every access. It also exposes the flag's user groups as an editable link and the groups it
 * may use as a read-only list. Access checks decide who may see and change the flag. Incoming
 * updates either toggle a global flag directly or change which groups a group-scoped flag covers.
 * Group changes go through FeatureFlagGroups, which the userGroups delegate creates for this
 * wrapper.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalAbstractFeatureFlag
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.OneWayDelegateImpl
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * The constructor argument defaults to null, yet each property dereferences it with !!, so reading
 * any property of an empty wrapper throws a NullPointerException.
 */
open class FeatureFlag(val featureFlag: jetbrains.youtrack.api.features.FeatureFlag? = null) : DelegateProvider<FeatureFlag>() {
    override val id: String get() = featureFlag!!.propertyName
    val enabled: Boolean get() = featureFlag!!.isEnabled
    val displayName: String? get() = featureFlag!!.getDisplayedName()
    val description: String? get() = featureFlag!!.getDescription()
    /**
     * A flag counts as global only when the wrapped flag is a GlobalAbstractFeatureFlag; any other
     * flag is treated as group-scoped in updateFrom.
     */
    val global: Boolean get() = featureFlag!! is GlobalAbstractFeatureFlag
    val canBeSwitchedOff: Boolean get() = featureFlag!!.getCanBeSwitchedOff()
    val internal: Boolean get() = featureFlag!!.isInternal()
    val experimental: Boolean get() = featureFlag!!.isExperimental()
    /**
     * Each access builds a FeatureFlagGroups around this wrapper, so adding, removing or clearing
     * the collection changes the wrapped flag immediately.
     */
    var userGroups: MutableCollection<UserGroup> by delegate {
        OneWayDelegateImpl({ self: FeatureFlag, _: String, _: Class<out UserGroup> -> FeatureFlagGroups(self) }, UserGroup::class.java, LinkMetaData())
    }.resource(FeatureFlagGroupsResourceFactory)
    /**
     * Every group the flag could be enabled for, each wrapped as a UserGroup resource;
     * FeatureFlagGroups.add rejects any group outside this set.
     */
    val allowedUserGroups: Iterable<UserGroup> by readOnlyDelegate {
        featureFlag!!.getAllPossibleUserGroups().map { XodusDatabase.wrap(UserGroup::class.java, it.entity) as UserGroup }
    }.resource(IterableValueResourceFactory())

    /**
     * Enabled flags are visible to everyone; a disabled flag is shown only to users holding
     * ADMIN_READ_APP.
     */
    override fun canAccess(): Boolean {
        return enabled || xdLoggedInUser.hasPermission(Permission.ADMIN_READ_APP)
    }

    override fun canUpdate(): Boolean {
        return xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
    }

    /**
     * Enabling a global flag writes enabled straight through and ignores userGroups. A global flag
     * with no enabled value in the request falls into the else branch instead.
     */
    override fun updateFrom(that: Entity) {
        if (that.provides(FeatureFlag::enabled) && that is FeatureFlag && global) {
            featureFlag!!.isEnabled = that.enabled
        } else {
            // For a non-global flag, sending enabled as true first enables it for the all-users group. The
            // incoming userGroups are then applied.
            if (that.provides(FeatureFlag::enabled) && that is FeatureFlag && that.enabled) {
                featureFlag?.enableForGroups(listOf(xdAllUsersGroup))
            }
            // The incoming group references are resolved with findSecured before being applied to
            // the collection.
            this.applyCollection(that, FeatureFlag::userGroups) {
                it.userGroups.map { group ->
                    UserGroup.findSecured(group)
                }
            }
        }
    }
}
