/*
 * Boolean flag value with two shared instances that get always returns, so the provider can
 * compare defaults by identity. An enabled value lists only the all-users group and a disabled one
 * lists no groups.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.xdAllUsersGroup

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.queryOf

open class GlobalFlagValue(val value: Boolean) : FeatureFlagValue {
  companion object {
    fun get(value: Boolean): FeatureFlagValue = if (value) ENABLED else DISABLED

    val ENABLED = GlobalFlagValue(true)
    val DISABLED = GlobalFlagValue(false)
  }

  override fun isEnabled(): Boolean = value

  override fun getUserGroups(): XdQuery<XdUserGroup> =
    if (value) queryOf(XdUserGroup, xdAllUsersGroup) else emptyQuery(XdUserGroup)
}
