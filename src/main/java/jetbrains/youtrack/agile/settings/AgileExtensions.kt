/*
 * Exposes the values that agile plug-in beans contribute under an entity's "extensions" property.
 * AgileExtensions takes its provider from the service locator, and the provider holds the
 * AgilePlugin beans that Spring injects.
 */
package jetbrains.youtrack.agile.settings

import com.fasterxml.jackson.annotation.JsonAnyGetter
import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.charisma.plugin.ResourceExtensionProvider
import jetbrains.gap.resource.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The values that plug-ins give an agile board, one field per plug-in.
 */
open class AgileExtensions(parent: Entity? = null) : PluggableResourceExtensionPoint<Entity, Any>(parent, "extensions") {
    override val extensionProvider: AgileExtensionProvider
            = ServiceLocator.getBean("agileExtensionProvider") as AgileExtensionProvider

    /**
     * Serializes each map entry as its own JSON property, beside the entity's other fields.
     */
    @JsonAnyGetter
    override fun getAll(): Map<String, Any> = super.getAll()
}

/**
 * The plug-ins of agile boards.
 */
@Component("agileExtensionProvider")
class AgileExtensionProvider : ResourceExtensionProvider<Entity, Any, AgilePlugin>() {
    /**
     * Not required, so with no plug-in bean the list stays empty and start-up does not fail.
     */
    @Autowired(required = false)
    override var extensions: Collection<AgilePlugin> = emptyList()
}
