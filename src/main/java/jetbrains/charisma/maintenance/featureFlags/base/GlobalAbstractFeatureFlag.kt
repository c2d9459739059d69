/*
 * Base for flags that are either on for everyone or off: a group list containing the all-users
 * group maps to ENABLED, any other to DISABLED, and all-users is the only offered group.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.xdAllUsersGroup

abstract class GlobalAbstractFeatureFlag(
  propertyName: String,
  defaultValue: Boolean = false
) : AbstractFeatureFlag(propertyName, defaultValue) {
  override fun getFlagValueForGroups(groups: Iterable<XdUserGroup>): FeatureFlagValue {
    return if (groups.contains(xdAllUsersGroup)) GlobalFlagValue.ENABLED else GlobalFlagValue.DISABLED
  }

  override fun getAllPossibleUserGroups(): Iterable<XdUserGroup> = listOf(xdAllUsersGroup)
}
