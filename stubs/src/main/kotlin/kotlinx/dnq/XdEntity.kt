// Stand-in for the object layer's Kotlin entity classes, entity types (natural, enum) and model plug-ins.
package kotlinx.dnq

import com.jetbrains.teamsys.dnq.database.EntityOperations
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import jetbrains.exodus.query.PropertyEqual
import kotlinx.dnq.store.container.StaticStoreContainer
import kotlinx.dnq.store.container.StoreContainer
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** An entity of the model: a typed view of a stored entity. Two views of one entity are equal. */
abstract class XdEntity(val entity: Entity) {
    val entityId: EntityId get() = entity.id
    val xdId: String get() = entity.toIdString()
    val isNew: Boolean get() = (entity as? TransientEntity)?.isNew ?: false
    val isRemoved: Boolean get() = EntityOperations.isRemoved(entity)

    /** Deletes the entity; its destructor runs first, and the links the model declares cascade or clear. */
    open fun delete() {
        entity.delete()
    }

    /** Called on flush for a new or changed entity, before the constraints are checked. */
    open fun beforeFlush() {}

    /** Called when the entity is deleted. */
    open fun destructor() {}

    /** Called when the entity is created, before the caller's initializer. */
    open fun constructor() {}

    override fun equals(other: Any?): Boolean = other is XdEntity && other.entity == entity
    override fun hashCode(): Int = entity.hashCode()
    override fun toString(): String = "${javaClass.simpleName}[${entity.id}]"
}

/** An entity type: the companion of an entity class. */
abstract class XdEntityType<out T : XdEntity>(val storeContainer: StoreContainer) {
    abstract val entityType: String

    val entityStore: TransientEntityStore
        get() = storeContainer.store

    /** The entity class whose companion this is. */
    open val enclosingEntityClass: Class<out XdEntity>
        @Suppress("UNCHECKED_CAST")
        get() = javaClass.enclosingClass as Class<out XdEntity>

    fun all(): XdQuery<T> = XdQueryImpl(entityStore.queryEngine.queryGetAll(entityType), this)

    /** Creates an entity of this type in the current session. */
    open fun new(init: T.() -> Unit = {}): T {
        val session = entityStore.threadSession ?: throw IllegalStateException("There's no current session to work with.")
        val xd = wrap(session.newEntity(entityType))
        xd.constructor()
        xd.init()
        return xd
    }

    @Suppress("UNCHECKED_CAST")
    open fun wrap(entity: Entity): T {
        if (this is XdNaturalWrapper && entity.type == entityType) return naturalWrap(entity) as T
        return XdModel.wrap(entity, this) as T
    }

    override fun toString(): String = entityType
}

/** A type of entities made by their class's one-argument constructor. */
abstract class XdNaturalEntityType<T : XdEntity>(entityType: String? = null,
                                                 storeContainer: StoreContainer = StaticStoreContainer) :
        XdEntityType<T>(storeContainer) {
    final override val entityType: String = entityType ?: javaClass.enclosingClass.simpleName.removePrefix("Xd")

    /** Sets of properties whose values together must be unique among the entities of the type. */
    open val compositeIndices: List<List<KProperty1<T, *>>> get() = emptyList()

    init {
        XdModel.register(this)
    }
}

/** A companion that wraps entities of its own type itself. */
interface XdNaturalWrapper {
    fun naturalWrap(entity: Entity): XdEntity
}

/** An entity of an enumeration: one stored entity per declared value. */
abstract class XdEnumEntity(entity: Entity) : XdEntity(entity) {
    val name: String get() = entity.getProperty(ENUM_CONST_NAME_FIELD) as String? ?: ""

    override fun toString(): String = name

    companion object {
        const val ENUM_CONST_NAME_FIELD = "__ENUM_CONST_NAME__"
    }
}

/**
 * The type of an enumeration. Each `val X by enumField { init }` names a value; the entity with that
 * name is found in the current session, and made (and initialized) if there is none.
 */
abstract class XdEnumEntityType<T : XdEnumEntity>(entityType: String? = null, storeContainer: StoreContainer = StaticStoreContainer) :
        XdNaturalEntityType<T>(entityType, storeContainer) {

    /** The declared values with their initializers, in declaration order. */
    @Suppress("UNCHECKED_CAST")
    private val declared: Map<String, T.() -> Unit> by lazy {
        // The delegates of a companion's properties are kept in static fields of the entity class.
        val fields = javaClass.declaredFields.toList() +
                (javaClass.enclosingClass?.declaredFields?.filter { java.lang.reflect.Modifier.isStatic(it.modifiers) } ?: emptyList())
        fields.filter { it.name.endsWith("\$delegate") }.mapNotNull { f ->
            f.isAccessible = true
            val owner = if (java.lang.reflect.Modifier.isStatic(f.modifiers)) null else this
            (f.get(owner) as? EnumFieldDelegate<T>)?.let { f.name.removeSuffix("\$delegate") to it.init }
        }.toMap(LinkedHashMap())
    }

    val enumFieldNames: List<String> get() = declared.keys.toList()

    protected fun enumField(init: T.() -> Unit): ReadOnlyProperty<XdEnumEntityType<T>, T> = EnumFieldDelegate(init)

    /** The value with the given name, made in the current session if it is not stored yet. */
    fun get(name: String): T {
        val existing = entityStore.queryEngine.query(entityType, PropertyEqual(XdEnumEntity.ENUM_CONST_NAME_FIELD, name)).firstOrNull()
        if (existing != null) return wrap(existing)
        return new {
            entity.setProperty(XdEnumEntity.ENUM_CONST_NAME_FIELD, name)
            declared[name]?.invoke(this)
        }
    }

    /** All values, in the order of their declaration. */
    fun allValues(): List<T> = enumFieldNames.map { get(it) }
}

private class EnumFieldDelegate<T : XdEnumEntity>(val init: T.() -> Unit) : ReadOnlyProperty<XdEnumEntityType<T>, T> {
    override fun getValue(thisRef: XdEnumEntityType<T>, property: KProperty<*>): T = thisRef.get(property.name)
}

/** A plug-in that adds extension properties of entity classes to the model. */
interface XdModelPlugin {
    val typeExtensions: List<KProperty1<out XdEntity, *>>
}

/** A holder of the model's plug-ins. */
interface XdModelPlugins {
    val plugins: List<XdModelPlugin>
}

/** The model view of an entity, of the class its stored type is registered with. */
@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> Entity.toXd(): T = XdModel.wrap(this, null) as T

/** The current session of the store. */
val TransientEntityStore.session: TransientStoreSession
    get() = threadSession ?: throw IllegalStateException("There's no current session to work with.")

internal val defaultStore: TransientEntityStoreImpl
    get() = TransientEntityStoreImpl.current ?: throw IllegalStateException("No entity store is set up")
