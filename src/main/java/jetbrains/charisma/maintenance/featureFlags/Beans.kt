/*
 * Exposes two Spring beans by name as top-level properties; each read looks the bean up again
 * through the service locator and casts it.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.FeatureFlagProvider
import jetbrains.springframework.configuration.runtime.ServiceLocator

val featureFlagProvider: FeatureFlagProvider
    get() = ServiceLocator.getBean("featureFlagProvider") as FeatureFlagProvider

val landToLiteFeatureFlag: jetbrains.youtrack.api.features.FeatureFlag
    get() = ServiceLocator.getBean("landToLiteFeatureFlag") as jetbrains.youtrack.api.features.FeatureFlag
