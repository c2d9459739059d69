/*
 * Serves the feature flags under admin/featureFlags, both as a list and one at a time by property
 * name. Each flag from featureFlagProvider is wrapped in a FeatureFlag view. A single element is
 * further wrapped in SingleValueWithSubResources.
 */
package jetbrains.charisma.maintenance.featureFlags

import javax.ws.rs.Path
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources

@Path("admin/featureFlags")
open class FeatureFlagsResource: SequenceGetter<FeatureFlag> {
  public companion object {
    /**
     * The property is read once, when the companion is initialised. If it is unset, getProperty
     * returns null and the value is false. Only "true", in any letter case, gives true.
     */
    val INCLUDE_DANGEROUS_FEATURES = (System.getProperty("jetbrains.youtrack.dangerousFeatures"))?.toBoolean() ?: false
  }

  override fun getAll(): Sequence<FeatureFlag> {
    val baseFlags = featureFlagProvider.flags
    // unless dangerous features are allowed, hide internal flags that are switched off
    val flags = if (INCLUDE_DANGEROUS_FEATURES) baseFlags else baseFlags.filter {
      // For example, an internal flag that is on is kept, an internal flag that is off is dropped,
      // and a flag that is not internal is always kept.
      !(it.isInternal() && !it.isEnabled)
    }
    return flags.map {
      FeatureFlag(it)
    }.asSequence()
  }

  /**
   * The search runs over the full provider list, not the filtered one, so a hidden internal flag
   * is still reachable by its property name. The first match wins, and no match throws
   * elementNotFound(id).
   */
  override fun getElementById(id: String): Any = featureFlagProvider.flags.find { it.propertyName == id }?.let {
    getElementResource(FeatureFlag(it))
  } ?: throw elementNotFound(id)

  override fun getElementResource(element: FeatureFlag): Any {
    return SingleValueWithSubResources(element)
  }
}
