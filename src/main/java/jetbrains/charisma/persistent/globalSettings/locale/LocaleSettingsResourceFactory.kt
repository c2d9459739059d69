/*
 * Builds the locale settings sub-resource under the global settings.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import kotlin.reflect.KProperty1

object LocaleSettingsResourceFactory : ReadOnlyResourceFactory<GlobalSettings, LocaleSettings> {
    override fun getSubResourceForEntity(parent: GlobalSettings,
                                         property: KProperty1<GlobalSettings, LocaleSettings>,
                                         filter: ((GlobalSettings, Any?) -> Boolean)?): Any {
        // Reads the locale settings from the parent through the given property and wraps them in a
        // LocaleSettingsResource, which adds the reload endpoint.
        return LocaleSettingsResource(property.get(parent))
    }
}
