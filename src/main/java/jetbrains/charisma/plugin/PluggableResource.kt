package jetbrains.charisma.plugin

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.GapStoreProvider
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import kotlin.reflect.KClass
import org.springframework.core.ResolvableType

/**
 * A root collection of entities of type [T] whose elements also serve the sub-resources that
 * [PluginResource] beans add for [T].
 */
open class PluggableResource<T : DatabaseEntity>(store: GapStoreProvider, mapping: TypeMapping, filter: ((DatabaseEntity) -> Boolean)? = null) :
        XodusRootEntitySequenceResource(store, mapping, filter) {
    @Suppress("UNCHECKED_CAST")
    override val baseType: KClass<out T>
        get() = typeMapping.baseType.kotlin as KClass<out T>

    override fun getElementResource(element: DatabaseEntity): Any = PluggableElementResource(element, this)

    /**
     * The elements of [getAll] that [filter] lets through; the request's query is for [getAll] to read.
     */
    override fun filterAll(query: String?): Sequence<DatabaseEntity> = getAll().let { all -> filter?.let { all.filter(it) } ?: all }

    /**
     * The sub-resource at [path] that a plug-in adds to [element], if any.
     */
    fun findPluginResource(path: String, element: DatabaseEntity): Any? {
        @Suppress("UNCHECKED_CAST")
        val resource = ServiceLocator.getBeansOfType(PluginResource::class.java).values.firstOrNull { plugin ->
            plugin.path == path && ResolvableType.forClass(PluginResource::class.java, plugin.javaClass).getGeneric(0).resolve()?.isInstance(element) != false
        } as PluginResource<DatabaseEntity>? ?: return null
        return resource(element)
    }

    class PluggableElementResource(element: DatabaseEntity, private val pluggable: PluggableResource<*>) :
            RootSequenceElementResource<DatabaseEntity>(element, pluggable), DelegateBasedSubResourceGetter<DatabaseEntity> {
        override fun doGetSubResource(path: String): Any =
                pluggable.findPluginResource(path, value) ?: super.doGetSubResource(path)
    }
}
