// Stands in for the REST library's entity with delegated properties and the builders of those delegates (string(), boolean(), delegate{}, readOnlyDelegate{} ...).
package jetbrains.gap.resource.metadata

import jetbrains.gap.resource.Entity
import kotlin.reflect.KClass

/**
 * An entity whose properties are delegates built by the functions of this package. An instance
 * read from a request body (a POJO) keeps every delegated value in memory; other instances get
 * the delegates the builders make, and the stored properties ([string], [boolean] ...) come from
 * [doCreatePrimitiveDelegate], which entities over a store override.
 */
abstract class DelegateProvider<T> : Entity() {
    /**
     * The delegate of a stored property of type [valueType] ([blob] for long text). Kept in memory
     * here; entities over a store return delegates that read and write it.
     */
    protected open fun <Type, V> doCreatePrimitiveDelegate(valueType: KClass<*>, blob: Boolean, meta: PropertyMetaData<Type, V>): Delegate<Type, V> =
            ValueDelegate(meta, defaultValue(valueType))

    fun <Type, V> createPrimitiveDelegate(valueType: KClass<*>, blob: Boolean, meta: PropertyMetaData<Type, V>): Delegate<Type, V> =
            if (isPojo) ValueDelegate(meta, defaultValue(valueType)) else doCreatePrimitiveDelegate(valueType, blob, meta)

    fun <Type> doCreateTextWrapper(): Delegate<Type, String?> = createPrimitiveDelegate(String::class, true, simple())

    /**
     * The delegate [create] makes, or an in-memory one for a POJO.
     */
    fun <Type, V> doCreateDelegate(create: () -> Delegate<Type, V>): Delegate<Type, V> =
            if (isPojo) ValueDelegate(simple()) else create()

    fun <Type, V> doCreateNullableDelegate(create: () -> Delegate<Type, V>): Delegate<Type, V> = doCreateDelegate(create)

    private fun <V> defaultValue(valueType: KClass<*>): (() -> V)? {
        @Suppress("UNCHECKED_CAST")
        val value = when (valueType) {
            Boolean::class -> false
            Int::class -> 0
            Long::class -> 0L
            else -> return null
        } as V
        return { value }
    }
}

/**
 * A value kept in memory.
 */
fun <T : DelegateProvider<in T>, V> T.delegate(): Delegate<T, V> = ValueDelegate()

@JvmName("anyDelegate")
fun <V> DelegateProvider<*>.delegate(): Delegate<Any?, V> = ValueDelegate()

/**
 * The delegate [create] makes (in memory for a POJO).
 */
@JvmName("anyDelegateOf")
fun <V> DelegateProvider<*>.delegate(create: () -> Delegate<*, out V?>): Delegate<Any?, V> {
    @Suppress("UNCHECKED_CAST")
    return doCreateDelegate { create() as Delegate<Any?, V> }
}

fun <T : DelegateProvider<in T>, V> T.delegate(create: () -> Delegate<in T, out V?>): Delegate<T, V> {
    @Suppress("UNCHECKED_CAST")
    return doCreateDelegate { create() as Delegate<T, V> }
}

@JvmName("delegateOf")
fun <T : DelegateProvider<*>, V> delegate(self: T, create: () -> Delegate<in T, out V?>): Delegate<T, V> {
    @Suppress("UNCHECKED_CAST")
    return self.doCreateDelegate { create() as Delegate<T, V> }
}

/**
 * A nullable value kept in memory.
 */
fun <V> DelegateProvider<*>.nullableDelegate(): Delegate<Any?, V?> = ValueDelegate()

/**
 * The delegate [create] makes (in memory for a POJO, where an unset value reads as null).
 */
@JvmName("anyNullableDelegate")
fun <V> DelegateProvider<*>.nullableDelegate(create: () -> Delegate<*, out V?>): Delegate<Any?, V> {
    @Suppress("UNCHECKED_CAST")
    return doCreateNullableDelegate { create() as Delegate<Any?, V> }
}

fun <T : DelegateProvider<in T>, V> T.nullableDelegate(create: () -> Delegate<in T, out V?>): Delegate<T, V> {
    @Suppress("UNCHECKED_CAST")
    return doCreateNullableDelegate { create() as Delegate<T, V> }
}

@JvmName("nullableDelegateOf")
fun <T : DelegateProvider<*>, V> nullableDelegate(self: T, create: () -> Delegate<in T, out V?>): Delegate<T, V> {
    @Suppress("UNCHECKED_CAST")
    return self.doCreateNullableDelegate { create() as Delegate<T, V> }
}

/**
 * A value computed on every read.
 */
fun <T : DelegateProvider<*>, V> T.readOnlyDelegate(get: T.() -> V): Delegate<T, V> =
        if (isPojo) ValueDelegate() else ReadOnlyDelegate(simple(), get)

fun <T : DelegateProvider<*>, V> T.readOnlyDelegate(factory: SubResourceFactory, get: T.() -> V): Delegate<T, V> =
        readOnlyDelegate(get).resource(factory)

@JvmName("readOnlyDelegateOf")
fun <T : DelegateProvider<*>, V> readOnlyDelegate(self: T, factory: SubResourceFactory?, get: T.() -> V): Delegate<T, V> =
        self.readOnlyDelegate(get).let { if (factory != null) it.resource(factory) else it }

/**
 * An entity value computed on every read and updated in place.
 */
@JvmName("anyEditableDelegate")
fun <V> DelegateProvider<*>.editableDelegate(get: () -> V): Delegate<Any?, V> =
        if (isPojo) ValueDelegate() else EditableDelegate(simple()) { get() }

fun <T : DelegateProvider<in T>, V> T.editableDelegate(get: () -> V): Delegate<T, V> =
        if (isPojo) ValueDelegate() else EditableDelegate(simple()) { get() }

fun <T : DelegateProvider<in T>, V> T.editableDelegate(factory: SubResourceFactory, get: () -> V): Delegate<T, V> =
        (if (isPojo) ValueDelegate<T, V>() else EditableDelegate<T, V>(simple()) { get() }).resource(factory)

@JvmName("editableDelegateOf")
fun <T : DelegateProvider<*>, V> editableDelegate(self: T, get: () -> V): Delegate<T, V> =
        if (self.isPojo) ValueDelegate() else EditableDelegate(simple()) { get() }

fun <T : DelegateProvider<*>> T.string(): Delegate<T, String?> = createPrimitiveDelegate(String::class, false, simple())

@JvmName("stringOf")
fun <T : DelegateProvider<*>> string(self: T): Delegate<T, String?> = self.string()

fun <T : DelegateProvider<*>> T.string_required(): Delegate<T, String> = createPrimitiveDelegate(String::class, false, simple())

fun <T : DelegateProvider<*>> T.text(): Delegate<T, String?> = doCreateTextWrapper()

fun <T : DelegateProvider<*>> T.boolean(): Delegate<T, Boolean> = createPrimitiveDelegate(Boolean::class, false, simple())

fun <T : DelegateProvider<*>> T.boolean(name: String): Delegate<T, Boolean> = createPrimitiveDelegate(Boolean::class, false, PropertyMetaData(name, null))

/**
 * A boolean kept in memory that reads as what [default] gives until it is set.
 */
fun <T : DelegateProvider<*>> T.boolean(default: () -> Boolean): Delegate<T, Boolean> = ValueDelegate(simple(), default)

fun <T : DelegateProvider<*>> T.integer(): Delegate<T, Int> = createPrimitiveDelegate(Int::class, false, simple())

/**
 * An integer kept in memory that reads as what [default] gives until it is set.
 */
fun <T : DelegateProvider<*>> T.integer(default: () -> Int): Delegate<T, Int> = ValueDelegate(simple(), default)

fun <T : DelegateProvider<*>> T.long(): Delegate<T, Long> = createPrimitiveDelegate(Long::class, false, simple())
