// Stands in for the REST library's property metadata: stored name, sub-resource factory and read filter of an entity property.
package jetbrains.gap.resource.metadata

/**
 * Makes the sub-resource that serves a property's value: a [jetbrains.gap.resource.components.ResourceFactory]
 * or a [jetbrains.gap.resource.components.ReadOnlyResourceFactory].
 */
interface SubResourceFactory

/**
 * What the library knows of an entity property besides its value: the name it is stored under
 * ([name], null for the property's own name), the factory of its sub-resource, and the filter that
 * decides which of its values the current user sees (called with the entity and a value).
 */
open class MetaData<T, out V>(
        val name: String? = null,
        val resourceFactory: SubResourceFactory? = null,
        val filter: ((T, Any?) -> Boolean)? = null
) {
    open fun copy(name: String? = this.name, resourceFactory: SubResourceFactory? = this.resourceFactory, filter: ((T, Any?) -> Boolean)? = this.filter): MetaData<T, V> =
            MetaData(name, resourceFactory, filter)

    /**
     * Whether the current user sees [value] of this property of [entity].
     */
    @Suppress("UNCHECKED_CAST")
    fun accepts(entity: Any?, value: Any?): Boolean = filter?.let { (it as (Any?, Any?) -> Boolean)(entity, value) } ?: true
}

/**
 * Metadata of a plain (stored or computed) property.
 */
open class PropertyMetaData<T, out V>(name: String?, resourceFactory: SubResourceFactory?, filter: ((T, Any?) -> Boolean)? = null) : MetaData<T, V>(name, resourceFactory, filter) {
    override fun copy(name: String?, resourceFactory: SubResourceFactory?, filter: ((T, Any?) -> Boolean)?): PropertyMetaData<T, V> =
            PropertyMetaData(name, resourceFactory, filter)
}

/**
 * Metadata of a property that links to other entities.
 */
open class LinkMetaData<T, out V>(name: String? = null, resourceFactory: SubResourceFactory? = null, filter: ((T, Any?) -> Boolean)? = null) : MetaData<T, V>(name, resourceFactory, filter) {
    constructor(linkedResourceFactory: SubResourceFactory, linkFilter: ((T, Any?) -> Boolean)? = null) : this(null, linkedResourceFactory, linkFilter)

    override fun copy(name: String?, resourceFactory: SubResourceFactory?, filter: ((T, Any?) -> Boolean)?): LinkMetaData<T, V> =
            LinkMetaData(name, resourceFactory, filter)
}

/**
 * Metadata with no stored name and no sub-resource factory.
 */
fun <T, V> simple(): PropertyMetaData<T, V> = PropertyMetaData(null, null)
