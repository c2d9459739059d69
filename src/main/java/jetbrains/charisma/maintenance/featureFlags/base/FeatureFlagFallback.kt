/*
 * Optional override that the provider asks before its cache; returning null falls through to the
 * cached value.
 */
package jetbrains.charisma.maintenance.featureFlags.base

import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.features.FeatureFlagValue

interface FeatureFlagFallback {
  fun getValue(flag: FeatureFlag): FeatureFlagValue?
}
