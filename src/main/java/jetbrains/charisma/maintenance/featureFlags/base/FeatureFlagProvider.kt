/*
 * Holds the current value of every registered flag in a concurrent map keyed by property name.
 * setup fills the map and then refills it through a local-scope runnable on each new-data event.
 * getValue checks the optional fallback first, then the map, and throws if neither has a value, so
 * the cache must be filled before flags are read. A flag's initial value comes from the enableAll
 * system property, or else from its configuration parameter, or else from stored state.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import java.util.concurrent.ConcurrentHashMap

import javax.annotation.PostConstruct

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.maintenance.featureFlags.XdFeatureFlagState
import jetbrains.charisma.persistent.multinode.addNewDataListener
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.scheduling.asLocalRunnable

import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import webr.framework.controller.WebLocalScope

@Service("featureFlagProvider")
@LocalScoped
class FeatureFlagProvider(
  @Autowired val flags: Collection<FeatureFlag>,
  @Autowired val persistentEntityStore: PersistentEntityStore,
  @Autowired(required = false) val fallback: FeatureFlagFallback?
) {

  private val flagsMap = ConcurrentHashMap<String, FeatureFlagValue>()

  /**
   * Read once per provider from a JVM system property; any value other than "true" (in any case)
   * leaves it off.
   */
  private val enableAllByDefault = java.lang.Boolean.getBoolean("jetbrains.youtrack.feature.enableAll")

  private val onRefreshCallback = WebLocalScope.getContainer().asLocalRunnable {
    fillCache()
  }

  @PostConstruct
  fun setup() {
    fillCache()
    // Each refill rewrites every flag's entry from configuration and stored state, replacing
    // values set directly through setValue.
    addNewDataListener {
      onRefreshCallback.run()
    }
  }

  internal fun getValue(flag: FeatureFlag): FeatureFlagValue {
    val fallbackValue = fallback?.getValue(flag)
    if (fallbackValue != null) return fallbackValue
    val flagValue = flagsMap[flag.propertyName]
    if (flagValue != null) return flagValue
    throw IllegalStateException("Flag value not found for ${flag.propertyName} ")
  }

  internal fun setValue(flag: FeatureFlag, value: FeatureFlagValue) {
    setValue(flag.propertyName, value)
  }

  fun setValue(propertyName: String, value: FeatureFlagValue) {
    flagsMap[propertyName] = value
  }

  private fun fillCache() {
    flags.forEach { flag ->
      cacheInitialValue(flag)
    }
  }

  private fun cacheInitialValue(flag: FeatureFlag) {
    // the enableAll switch does not apply to crowdin flags
    if (enableAllByDefault && !flag.propertyName.contains("crowdin")) {
      setValue(flag, GlobalFlagValue.ENABLED)
    }
    else {
      val propertyValue = ConfigurationParameter.getParameter(flag.propertyName)
      if (propertyValue.isNullOrBlank()) {
        transactional {
          // With a blank parameter, the stored state is used, and its default counts as enabled
          // only when defaultValue is the exact ENABLED instance.
          setValue(flag, XdFeatureFlagState.getValue(flag.propertyName, flag.defaultValue === GlobalFlagValue.ENABLED))
        }
        return
      }

      val globalValue = propertyValue.toBoolean()

      // toBoolean is true only for "true" in any case, so "TRUE" enables and "False" disables.
      // Anything else, such as "devs, qa", is treated as a group list.
      if (globalValue || propertyValue.equals("false", true)) {
        setValue(flag, GlobalFlagValue.get(globalValue))
      }
      else {
        // comma-separated list of group names
        val groupNames = propertyValue
          .split(",")
          .map { it.trim() }
          .filter { it.isNotBlank() }

        transactional {

          // Names with no matching group are dropped silently. For example, " devs, ,qa " yields
          // ["devs", "qa"], and an unknown "qa" leaves just devs.
          val list = groupNames.mapNotNull { name -> XdUserGroup.filter { it.name eq name }.firstOrNull() }

          setValue(flag, flag.getFlagValueForGroups(list))
        }
      }
    }
  }
}
