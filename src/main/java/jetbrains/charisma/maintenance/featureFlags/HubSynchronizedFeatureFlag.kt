/*
 * Mirrors a flag's enabled state into the embedded Hub: onChange passes the new value to
 * syncToHub, which looks up the Hub feature keyed by hubKey and sends it back with only enabled
 * changed.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.persistent.security.ringApi
import jetbrains.jetpass.rest.dto.HubFeatureJSON
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.config.ringConfig

interface HubSynchronizedFeatureFlag : FeatureFlag {
  val hubKey: String

  override fun onChange(newValue: FeatureFlagValue, oldValue: FeatureFlagValue) {
    syncToHub(newValue.isEnabled())
  }

  fun syncToHub(enabled: Boolean) {
    if (!ringConfig.hasEmbeddedHub) return

    // Silently skips the update when no Hub feature matches hubKey.
    val feature =
      ringApi.ringClient.featureClient.getHubFeaturePage().hubfeatures.find { it.key == hubKey }
        ?: return

    val json = HubFeatureJSON(feature).apply {
      this.enabled = enabled
    }

    ringApi.ringClient.featureClient.updateHubFeature(feature.id, json)
  }
}
