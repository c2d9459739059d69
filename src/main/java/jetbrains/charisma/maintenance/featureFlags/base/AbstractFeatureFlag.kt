/*
 * Base for feature flags whose current value is kept by the FeatureFlagProvider bean, which is
 * looked up on every access. All writes go through setValue. It returns early when nothing changed
 * and blocks disallowed removals. It then updates the provider cache, persists the groups through
 * XdFeatureFlagState, and passes the new and old values to onChange.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import javax.ws.rs.BadRequestException

import jetbrains.charisma.Localization
import jetbrains.charisma.maintenance.featureFlags.XdFeatureFlagState
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.isNotEmpty

abstract class AbstractFeatureFlag(
  override val propertyName: String,
  private val _defaultValue: Boolean = false
) : FeatureFlag {

  override val defaultValue: FeatureFlagValue
    get() = GlobalFlagValue.get(_defaultValue)

  override val value
    get() = featureFlagProvider.getValue(this)

  override var isEnabled: Boolean
    get() = value.isEnabled()
    set(value) {
      setValue(GlobalFlagValue.get(value))
    }

  override fun getCanBeSwitchedOff(): Boolean = false
  override fun isInternal(): Boolean = true

  override fun enableForGroups(groups: Iterable<XdUserGroup>) {
    setValue(getFlagValueForGroups(groups))
  }

  fun setValue(value: FeatureFlagValue) {
    val oldValue = featureFlagProvider.getValue(this)
    // Equality ends the call here, so an unchanged value is neither saved nor passed to onChange.
    if (oldValue == value) return

    val newGroups = value.getUserGroups()

    // Since getCanBeSwitchedOff returns false here, this check runs unless a subclass overrides
    // it. For example, going from groups {A, B} to {A} throws, while any value that includes the
    // all-users group passes.
    if (!getCanBeSwitchedOff()) {
      val hasAllUsersGroup = newGroups.asIterable().any { it.allUsersGroup }

      if (!hasAllUsersGroup) {
        val removedGroups = oldValue.getUserGroups().exclude(newGroups)
        if (removedGroups.isNotEmpty) {
          throw BadRequestException(Localization.cantSwitchOffFeatureFlag())
        }
      }
    }

    featureFlagProvider.setValue(this, value)
    XdFeatureFlagState.save(propertyName, value.getUserGroups().asSequence())
    onChange(value, oldValue)
  }

  /**
   * The provider is resolved from the service locator on each use rather than stored in a field.
   */
  private val featureFlagProvider: FeatureFlagProvider
    get() = ServiceLocator.getBean("featureFlagProvider") as FeatureFlagProvider
}
