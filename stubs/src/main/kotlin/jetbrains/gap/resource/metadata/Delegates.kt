// Stands in for the REST library's property delegates of entities: stored, computed, in-memory and link-valued properties with their metadata.
package jetbrains.gap.resource.metadata

import kotlin.reflect.KProperty

/**
 * The delegate of an entity property, with the property's [meta]data. [filter], [resource] and
 * [by] give a copy of the delegate with changed metadata.
 */
interface Delegate<in T, V> {
    val meta: MetaData<@UnsafeVariance T, V>

    operator fun getValue(thisRef: T, property: KProperty<*>): V

    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)

    fun withMeta(meta: MetaData<@UnsafeVariance T, V>): Delegate<T, V>

    /**
     * The name the value is stored under: the metadata's name, else the property's.
     */
    fun name(property: KProperty<*>): String = meta.name ?: property.name

    /**
     * Shows only the values for which [filter] (called with the entity and a value) holds.
     */
    fun filter(filter: (@UnsafeVariance T, Any?) -> Boolean): Delegate<T, V> = withMeta(meta.copy(filter = filter))

    /**
     * The same for a filter of entities of a subtype. [F] is bound by [Function] first, so that
     * this has its own JVM signature; a lambda takes the overload above and gets the entity.
     */
    @Suppress("UNCHECKED_CAST")
    fun <F> filter(filter: F): Delegate<T, V> where F : Function<Boolean>, F : (Nothing, Any?) -> Boolean =
            withMeta(meta.copy(filter = filter as (T, Any?) -> Boolean))

    /**
     * Serves the property's value through the sub-resource [factory] makes.
     */
    fun resource(factory: SubResourceFactory): Delegate<T, V> = withMeta(meta.copy(resourceFactory = factory))

    /**
     * Stores the value under [name].
     */
    fun by(name: String): Delegate<T, V> = withMeta(meta.copy(name = name))
}

/**
 * Base of plain property delegates; subclasses read and write the value.
 */
abstract class PropertyDelegate<T, V>(meta: PropertyMetaData<T, V> = PropertyMetaData(null, null)) : Delegate<T, V> {
    private var currentMeta: PropertyMetaData<T, V> = meta

    final override val meta: PropertyMetaData<T, V>
        get() = currentMeta

    abstract override operator fun getValue(thisRef: T, property: KProperty<*>): V

    override operator fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        throw UnsupportedOperationException("${property.name} is read-only")
    }

    /**
     * This delegate with [meta]; subclasses that keep state of their own return a new instance.
     */
    open fun cloneWith(meta: PropertyMetaData<T, V>): PropertyDelegate<T, V> = also { it.currentMeta = meta }

    override fun withMeta(meta: MetaData<T, V>): Delegate<T, V> =
            cloneWith(meta as? PropertyMetaData<T, V> ?: PropertyMetaData(meta.name, meta.resourceFactory, meta.filter))
}

/**
 * Base of delegates of properties that link to another entity.
 */
abstract class LinkDelegate<T, V>(meta: LinkMetaData<T, V> = LinkMetaData()) : Delegate<T, V?> {
    private var currentMeta: LinkMetaData<T, V> = meta

    final override val meta: LinkMetaData<T, V>
        get() = currentMeta

    abstract override operator fun getValue(thisRef: T, property: KProperty<*>): V?

    abstract override operator fun setValue(thisRef: T, property: KProperty<*>, value: V?)

    open fun cloneWith(meta: LinkMetaData<T, V>): LinkDelegate<T, V> = also { it.currentMeta = meta }

    override fun withMeta(meta: MetaData<T, V?>): Delegate<T, V?> =
            cloneWith(meta as? LinkMetaData<T, V> ?: LinkMetaData(meta.name, meta.resourceFactory, meta.filter))
}

/**
 * A value kept in memory: the fields of a request body and of entities that are not stored.
 */
interface StoredValue {
    var storedValue: Any?
    val isSet: Boolean
}

/**
 * Keeps the value in memory; until it is set, reads give what [default] makes (null without one).
 */
open class ValueDelegate<T, V>(meta: PropertyMetaData<T, V> = PropertyMetaData(null, null), private val default: (() -> V)? = null) : PropertyDelegate<T, V>(meta), StoredValue {
    override var storedValue: Any? = null
        set(value) {
            field = value
            isSet = true
        }
    override var isSet = false

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V = if (isSet || default == null) storedValue as V else default.invoke()

    override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        storedValue = value
    }

    override fun cloneWith(meta: PropertyMetaData<T, V>): PropertyDelegate<T, V> = ValueDelegate(meta, default).also {
        if (isSet) it.storedValue = storedValue
    }
}

/**
 * A nullable value kept in memory, starting at [value].
 */
open class Nullable<V>(value: V?, meta: MetaData<*, *>?) : ValueDelegate<Any?, V?>(PropertyMetaData(meta?.name, meta?.resourceFactory)) {
    init {
        if (value != null) storedValue = value
    }
}

/**
 * A value computed by [get] on every read.
 */
open class ReadOnlyDelegate<T, V>(meta: PropertyMetaData<T, V>, val get: T.() -> V) : PropertyDelegate<T, V>(meta) {
    override fun getValue(thisRef: T, property: KProperty<*>): V = thisRef.get()

    override fun cloneWith(meta: PropertyMetaData<T, V>): PropertyDelegate<T, V> = ReadOnlyDelegate(meta, get)
}

/**
 * A computed entity value that is updated in place: its sub-resource takes updates of the value.
 */
open class EditableDelegate<T, V>(meta: PropertyMetaData<T, V>, get: T.() -> V) : ReadOnlyDelegate<T, V>(meta, get) {
    override fun cloneWith(meta: PropertyMetaData<T, V>): PropertyDelegate<T, V> = EditableDelegate(meta, get)
}

/**
 * A collection of linked entities that [getter] finds for the entity (given the stored name and
 * the value class); setting it makes the collection hold the given entities.
 */
open class OneWayDelegateImpl<T, V>(
        val getter: (T, String, Class<out V>) -> Collection<V>,
        val valueClass: Class<V>,
        meta: LinkMetaData<T, Collection<V>> = LinkMetaData()
) : Delegate<T, MutableCollection<V>> {
    final override val meta: MetaData<T, MutableCollection<V>> = LinkMetaData(meta.name, meta.resourceFactory, meta.filter)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): MutableCollection<V> {
        val values = getter(thisRef, name(property), valueClass)
        return values as? MutableCollection<V> ?: values.toMutableList()
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: MutableCollection<V>) {
        val current = getValue(thisRef, property)
        val newValues = value.toList()
        current.retainAll(newValues.toSet())
        newValues.filter { it !in current }.forEach { current.add(it) }
    }

    override fun withMeta(meta: MetaData<T, MutableCollection<V>>): Delegate<T, MutableCollection<V>> =
            OneWayDelegateImpl(getter, valueClass, LinkMetaData(meta.name, meta.resourceFactory, meta.filter))
}
