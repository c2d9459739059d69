/*
 * Provides the read-only bundles sub-resource of a CustomFieldSettings, wrapping its Bundles value
 * together with plugin resources keyed by path. Spring injects the optional plugins through
 * setPluginResources, which rebuilds the lookup map. Each BundlesResource is handed this factory's
 * own mutable map.
 */
package jetbrains.charisma.customfields.rest

import org.springframework.beans.factory.annotation.Autowired

import jetbrains.gap.resource.components.ReadOnlyResourceFactory

import kotlin.reflect.KProperty1

import org.springframework.stereotype.Service

@Service
class BundlesResourceFactory : ReadOnlyResourceFactory<CustomFieldSettings, Bundles> {
    private var _pluginResources = arrayOf<BundlesResourcePlugin>()
    private val pluginResourcesMap : MutableMap<String, BundlesResourcePlugin> = HashMap()

    override fun getSubResourceForEntity(parent: CustomFieldSettings, property: KProperty1<CustomFieldSettings, Bundles>, filter: ((CustomFieldSettings, Any?) -> Boolean)?): Any? {
        return BundlesResource(property.get(parent), pluginResourcesMap)
    }

    @Autowired(required = false)
    public fun setPluginResources(value: Array<BundlesResourcePlugin>) {
        _pluginResources = value
        // Clearing first drops entries from an earlier injection. If two plugins share a path, the
        // later one in the array wins.
        pluginResourcesMap.clear()
        for (r in value) {
            pluginResourcesMap.put(r.path, r)
        }
    }

    public fun getPluginResources(): Array<BundlesResourcePlugin> {
        return _pluginResources
    }
}
