package jetbrains.charisma.plugin

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity

/**
 * The values that the plug-ins of [extensionProvider] give for [parent], served as one entity
 * named [name] whose fields are the plug-ins' names.
 */
abstract class PluggableResourceExtensionPoint<R : Entity, T>(@get:JsonIgnore val parent: R?, @get:JsonIgnore val name: String) : Entity() {
    @get:JsonIgnore
    abstract val extensionProvider: ResourceExtensionProvider<R, out T, *>

    open fun getAll(): Map<String, T> = parent?.let { extensionProvider.lookup(it) } ?: emptyMap()

    override val id: String get() = name
}
