/*
 * Extension point named "plugins" that holds ProjectPlugin values, optionally tied to a parent
 * Project.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonAnyGetter

import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.springframework.configuration.runtime.ServiceLocator

open class ProjectPlugins(parent: Project? = null) : PluggableResourceExtensionPoint<Project, ProjectPlugin>(parent, "plugins") {
    /**
     * The provider is looked up by bean name when the object is constructed, so the Spring context
     * must already contain projectPluginExtensionProvider.
     */
    override val extensionProvider: ProjectPluginExtensionProvider =
            ServiceLocator.getBean("projectPluginExtensionProvider") as ProjectPluginExtensionProvider

    @JsonAnyGetter
    override fun getAll(): Map<String, ProjectPlugin> = super.getAll()
}
