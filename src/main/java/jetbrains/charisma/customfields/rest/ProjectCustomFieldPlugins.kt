/*
 * Publishes a project custom field's plugin extensions under the name "plugins", taking the
 * provider bean from the Spring service locator whenever an instance is constructed.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonAnyGetter
import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.springframework.configuration.runtime.ServiceLocator

open class ProjectCustomFieldPlugins(parent: ProjectCustomField? = null) : PluggableResourceExtensionPoint<ProjectCustomField, ProjectCustomFieldPlugin>(parent, "plugins") {
    override val extensionProvider: ProjectCustomFieldPluginExtensionProvider
            = ServiceLocator.getBean("projectCustomFieldPluginExtensionProvider") as ProjectCustomFieldPluginExtensionProvider

    /**
     * Jackson writes each map entry as a top-level property of this object.
     */
    @JsonAnyGetter
    override fun getAll(): Map<String, ProjectCustomFieldPlugin> {
        return super.getAll() as Map<String, ProjectCustomFieldPlugin>
    }
}
