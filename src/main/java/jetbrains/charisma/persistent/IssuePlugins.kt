/*
 * Gathers the issue plugin extensions under an issue's "plugins" property, taking the provider
 * from the "issuePluginExtensionProvider" service bean.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonAnyGetter
import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.springframework.configuration.runtime.ServiceLocator

open class IssuePlugins(parent: Issue? = null) : PluggableResourceExtensionPoint<Issue, IssuePlugin>(parent, "plugins") {

    override val extensionProvider: IssuePluginExtensionProvider =
            ServiceLocator.getBean("issuePluginExtensionProvider") as IssuePluginExtensionProvider

    @JsonAnyGetter
    override fun getAll() = super.getAll()

    /**
     * Returns null when no plugin is registered under the "timeTracking" key.
     */
    fun timeTrackingPlugin(): IssuePlugin? = getAll()["timeTracking"]

}
