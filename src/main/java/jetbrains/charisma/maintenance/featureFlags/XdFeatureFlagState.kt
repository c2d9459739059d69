/*
 * Stores feature flag states as entities, each naming a unique property and linking the user
 * groups permitted for it. save replaces the group set for a property and creates the state if it
 * is missing. getValue turns a stored state into a per-group value, and falls back to a global
 * value when no state exists for the name.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalFlagValue
import jetbrains.charisma.maintenance.featureFlags.base.PerGroupFlagValue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp

class XdFeatureFlagState(
    entity: Entity
) : XdEntity(entity) {
  var propertyName by xdRequiredStringProp(unique = true)

  companion object : XdNaturalEntityType<XdFeatureFlagState>("FeatureFlagState", LegacyStoreContainer) {
    fun save(propertyName: String, permittedGroups: Sequence<XdUserGroup>) {
      // An existing state loses its previous groups; a new one starts empty
      val state = all().firstOrNull(XdFeatureFlagState::propertyName eq propertyName)
          ?.also { it.groups.clear() }
          ?: new {
            this.propertyName = propertyName
          }

      state.groups.addAll(permittedGroups)
    }

    // Any stored state, even one with no linked groups, goes through PerGroupFlagValue.get, so
    // enableByDefault matters only when no state exists for propertyName.
    fun getValue(propertyName: String, enableByDefault: Boolean = false): FeatureFlagValue =
        all().firstOrNull(XdFeatureFlagState::propertyName eq propertyName)
            ?.let { PerGroupFlagValue.get(it.groups.asIterable()) }
            ?: GlobalFlagValue.get(enableByDefault)
  }

  val groups by xdLink0_N(XdUserGroup)
}
