// Stand-in for the object layer's query conditions built on properties, and its filter language over a searching view of entities.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.EntityStore
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.PropertyValues
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.And
import jetbrains.exodus.query.IterableDecorator
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.Or
import jetbrains.exodus.query.PropertyContains
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.PropertyRange
import jetbrains.exodus.query.PropertyStartsWith
import jetbrains.exodus.query.UnaryNot
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import java.io.File
import java.io.InputStream
import kotlin.reflect.KProperty1

@DslMarker
annotation class DnqFilterDsl

// --- conditions on properties

/** Equal to a value; a property never set counts as false and as null. */
private fun propertyEqual(name: String, value: Any?): NodeBase {
    val node = PropertyEqual(name, value as Comparable<*>?)
    return if (value == false) Or(node, PropertyEqual(name, null)) else node
}

/** A property's value compared with a bound. */
class PropertyCompare(val name: String, val bound: Comparable<*>, val sign: Int, val orEqual: Boolean) : NodeBase() {
    override fun matches(id: EntityId, txn: PersistentStoreTransaction): Boolean {
        val v = txn.data(id)?.props?.get(name) ?: return false
        val c = PropertyValues.compare(v, bound)
        return (orEqual && c == 0) || (c != 0 && Integer.signum(c) == sign)
    }
}

infix fun <R : XdEntity, T : Comparable<*>> KProperty1<R, T?>.eq(value: T?): NodeBase = propertyEqual(XdModel.dbNameOf(this), value)

@JvmName("eqLink")
infix fun <R : XdEntity, T : XdEntity> KProperty1<R, T?>.eq(value: T?): NodeBase = LinkEqual(XdModel.dbNameOf(this), value?.entity)

@JvmName("eqPrefix")
fun <R : XdEntity, T : Comparable<*>> eq(property: KProperty1<R, T?>, value: T?): NodeBase = property eq value

@JvmName("eqLinkPrefix")
fun <R : XdEntity, T : XdEntity> eq(property: KProperty1<R, T?>, value: T?): NodeBase = property eq value

infix fun <R : XdEntity, T : Comparable<*>> KProperty1<R, T?>.ne(value: T?): NodeBase = UnaryNot(this eq value)

@JvmName("neLink")
infix fun <R : XdEntity, T : XdEntity> KProperty1<R, T?>.ne(value: T?): NodeBase = UnaryNot(this eq value)

infix fun <R : XdEntity, T : Comparable<T>> KProperty1<R, T?>.gt(value: T): NodeBase = PropertyCompare(XdModel.dbNameOf(this), value, 1, false)

infix fun <R : XdEntity, T : Comparable<T>> KProperty1<R, T?>.ge(value: T): NodeBase = PropertyCompare(XdModel.dbNameOf(this), value, 1, true)

infix fun <R : XdEntity, T : Comparable<T>> KProperty1<R, T?>.lt(value: T): NodeBase = PropertyCompare(XdModel.dbNameOf(this), value, -1, false)

infix fun <R : XdEntity, T : Comparable<T>> KProperty1<R, T?>.le(value: T): NodeBase = PropertyCompare(XdModel.dbNameOf(this), value, -1, true)

/** The value lies within the range, both ends included. */
infix fun <R : XdEntity, T : Comparable<T>> ClosedRange<T>.contains(property: KProperty1<R, T?>): NodeBase =
        PropertyRange(XdModel.dbNameOf(property), start, endInclusive)

infix fun <R : XdEntity> KProperty1<R, String?>.startsWith(value: String): NodeBase = PropertyStartsWith(XdModel.dbNameOf(this), value)

infix fun <R : XdEntity> KProperty1<R, String?>.contains(value: String): NodeBase = PropertyContains(XdModel.dbNameOf(this), value)

/** The multiple link holds the entity. */
@JvmName("containsLink")
infix fun <R : XdEntity, T : XdEntity> KProperty1<R, XdQuery<T>>.contains(value: T?): NodeBase = LinkEqual(XdModel.dbNameOf(this), value?.entity)

@JvmName("containsLinkPrefix")
fun <R : XdEntity, T : XdEntity> contains(property: KProperty1<R, XdQuery<T>>, value: T?): NodeBase = property contains value

/** The link holds an entity in the given ones. */
infix fun <R : XdEntity, T : XdEntity> KProperty1<R, T?>.inEntities(entities: Iterable<T?>): NodeBase {
    val (name, targetType) = linkOf<T>(this)
    return LinksEqualDecorator(name, IterableDecorator(entities.filterNotNull().map { it.entity }), targetType.entityType)
}

/** The link holds an entity that satisfies the condition. */
infix fun <R : XdEntity, T : XdEntity> KProperty1<R, T?>.matches(clause: NodeBase): NodeBase {
    val (name, targetType) = linkOf<T>(this)
    return LinksEqualDecorator(name, clause, targetType.entityType)
}

@JvmName("isEmptyLinks")
fun <R : XdEntity, T : XdEntity> KProperty1<R, XdQuery<T>>.isEmpty(): NodeBase = UnaryNot(LinkNotNull(XdModel.dbNameOf(this)))

@JvmName("isNotEmptyLinks")
fun <R : XdEntity, T : XdEntity> KProperty1<R, XdQuery<T>>.isNotEmpty(): NodeBase = LinkNotNull(XdModel.dbNameOf(this))

@get:JvmName("isEmptyLinksProperty")
val <R : XdEntity, T : XdEntity> KProperty1<R, XdQuery<T>>.isEmpty: NodeBase get() = isEmpty()

@get:JvmName("isNotEmptyLinksProperty")
val <R : XdEntity, T : XdEntity> KProperty1<R, XdQuery<T>>.isNotEmpty: NodeBase get() = isNotEmpty()

infix fun NodeBase.and(that: NodeBase): NodeBase = And(this, that)

infix fun NodeBase.or(that: NodeBase): NodeBase = Or(this, that)

@JvmName("andPrefix")
fun and(left: NodeBase, right: NodeBase): NodeBase = And(left, right)

@JvmName("orPrefix")
fun or(left: NodeBase, right: NodeBase): NodeBase = Or(left, right)

fun not(node: NodeBase): NodeBase = UnaryNot(node)

// --- the filter language

/**
 * A view of an entity of a type that holds nothing: reading its properties inside a filter
 * tells the filter which property a condition is on. [path] holds the links followed to reach it.
 */
class SearchingEntity(internal val context: FilteringContext, internal val path: List<Pair<String, String>>, override val type: String) : Entity {
    /** Records the read of a property and gives a stand-in value. */
    internal fun accessProperty(name: String, @Suppress("UNUSED_PARAMETER") delegate: Any, dummy: Any?): Any? {
        context.accessed = SearchTerm(path, name, false)
        return dummy
    }

    internal fun <T : XdEntity> accessLink(name: String, targetType: XdEntityType<T>): T =
            searchingView(targetType, context, path + (name to targetType.entityType)).also { context.accessed = null }

    internal fun <T : XdEntity> accessLinks(name: String, targetType: XdEntityType<T>): XdMutableQuery<T> =
            SearchingQuery(SearchTerm(path, name, true), targetType)

    // Xodus returns the store an entity belongs to, but this view has no store, so reading it
    // throws.
    override val store: EntityStore get() = throw UnsupportedOperationException("A filter reads no data")
    // Every view gives the same empty id, so views can't be told apart by id the way stored Xodus
    // entities can.
    override val id: EntityId get() = jetbrains.exodus.entitystore.PersistentEntityId.EMPTY_ID
    override fun getProperty(propertyName: String): Comparable<*>? = null
    // Here every method that would write data throws UnsupportedOperationException, where an Xodus
    // entity would change its stored data.
    override fun setProperty(propertyName: String, value: Comparable<*>) = unsupported()
    override fun deleteProperty(propertyName: String) = unsupported()
    override fun getPropertyNames(): List<String> = emptyList()
    override fun getBlob(blobName: String): InputStream? = null
    override fun getBlobSize(blobName: String) = -1L
    override fun getBlobString(blobName: String): String? = null
    override fun setBlob(blobName: String, blob: InputStream) = unsupported()
    override fun setBlob(blobName: String, file: File) = unsupported()
    override fun setBlobString(blobName: String, blobString: String) = unsupported()
    override fun deleteBlob(blobName: String) = unsupported()
    override fun getBlobNames(): List<String> = emptyList()
    override fun addLink(linkName: String, target: Entity) = unsupported()
    override fun addLink(linkName: String, targetId: EntityId) = unsupported()
    override fun getLink(linkName: String): Entity? = null
    override fun setLink(linkName: String, target: Entity?) = unsupported()
    override fun setLink(linkName: String, targetId: EntityId) = unsupported()
    // Links read through the Xodus entity interface are always empty here, where Xodus would
    // return the stored targets; a filter reaches link targets only through accessLink and
    // accessLinks.
    override fun getLinks(linkName: String): EntityIterable = EntityIterableBase.EMPTY
    override fun getLinks(linkNames: Collection<String>): EntityIterable = EntityIterableBase.EMPTY
    override fun deleteLink(linkName: String, target: Entity) = unsupported()
    override fun deleteLink(linkName: String, targetId: EntityId) = unsupported()
    override fun deleteLinks(linkName: String) = unsupported()
    override fun getLinkNames(): List<String> = emptyList()
    override fun delete() = unsupported()

    private fun unsupported(): Nothing = throw UnsupportedOperationException("A filter can't change data")
}

/** A property or link read in a filter: the links (with their target types) followed to it, and its stored name. */
class SearchTerm(val path: List<Pair<String, String>>, val name: String, val multiple: Boolean) {
    /** The condition on the entity the path starts from. */
    fun wrap(node: NodeBase): NodeBase = path.foldRight(node) { (link, targetType), acc -> LinksEqualDecorator(link, acc, targetType) }
}

/** The targets of a multiple link read in a filter. */
class SearchingQuery<T : XdEntity>(val term: SearchTerm, entityType: XdEntityType<T>) : XdMutableQuery<T>(entityType) {
    override val entityIterable: Iterable<Entity> get() = EntityIterableBase.EMPTY
    override fun add(entity: T) = throw UnsupportedOperationException("A filter can't change data")
    override fun remove(entity: T) = throw UnsupportedOperationException("A filter can't change data")
    override fun clear() = throw UnsupportedOperationException("A filter can't change data")
}

/**
 * The receiver of a filter: its comparisons take the property just read from the searching view
 * of the entity and make a condition on it.
 */
@DnqFilterDsl
class FilteringContext {
    internal var accessed: SearchTerm? = null

    private fun term(value: Any?): SearchTerm? {
        val entity = (value as? XdEntity)?.entity as? SearchingEntity
        if (entity != null) {
            accessed = null
            val last = entity.path.lastOrNull() ?: return null
            return SearchTerm(entity.path.dropLast(1), last.first, false)
        }
        (value as? SearchingQuery<*>)?.let { accessed = null; return it.term }
        return accessed.also { accessed = null }
    }

    private fun compare(left: Any?, right: Any?, make: (SearchTerm, Any?) -> NodeBase): NodeBase {
        val t = term(left) ?: throw IllegalStateException("A filter condition must start with a property of the entity")
        return t.wrap(make(t, right))
    }

    private fun equal(t: SearchTerm, value: Any?): NodeBase = propertyEqual(t.name, value)

    infix fun <T : Comparable<*>> T?.eq(value: T?): NodeBase = compare(this, value, ::equal)

    @JvmName("eqEntity")
    infix fun <T : XdEntity> T?.eq(value: T?): NodeBase = linkCompare(this, value, false)

    infix fun <T : Comparable<*>> T?.ne(value: T?): NodeBase = UnaryNot(this eq value)

    @JvmName("neEntity")
    infix fun <T : XdEntity> T?.ne(value: T?): NodeBase = linkCompare(this, value, true)

    @JvmName("eqPrefix")
    fun <T : Comparable<*>> eq(left: T?, right: T?): NodeBase = left eq right

    @JvmName("eqEntityPrefix")
    fun <T : XdEntity> eq(left: T?, right: T?): NodeBase = left eq right

    @JvmName("nePrefix")
    fun <T : Comparable<*>> ne(left: T?, right: T?): NodeBase = left ne right

    @JvmName("neEntityPrefix")
    fun <T : XdEntity> ne(left: T?, right: T?): NodeBase = left ne right

    private fun linkCompare(left: Any?, right: XdEntity?, negate: Boolean): NodeBase {
        val entity = (left as? XdEntity)?.entity as? SearchingEntity
                ?: throw IllegalStateException("A filter condition must start with a link of the entity")
        accessed = null
        val last = entity.path.last()
        val t = SearchTerm(entity.path.dropLast(1), last.first, false)
        val node = LinkEqual(t.name, right?.entity)
        return t.wrap(if (negate) UnaryNot(node) else node)
    }

    infix fun <T : Comparable<T>> T?.gt(value: T): NodeBase = compare(this, value) { t, v -> PropertyCompare(t.name, v as Comparable<*>, 1, false) }
    infix fun <T : Comparable<T>> T?.ge(value: T): NodeBase = compare(this, value) { t, v -> PropertyCompare(t.name, v as Comparable<*>, 1, true) }
    infix fun <T : Comparable<T>> T?.lt(value: T): NodeBase = compare(this, value) { t, v -> PropertyCompare(t.name, v as Comparable<*>, -1, false) }
    infix fun <T : Comparable<T>> T?.le(value: T): NodeBase = compare(this, value) { t, v -> PropertyCompare(t.name, v as Comparable<*>, -1, true) }

    infix fun String?.startsWith(value: String): NodeBase = compare(this, value) { t, v -> PropertyStartsWith(t.name, v as String) }

    infix fun String?.contains(value: String): NodeBase = compare(this, value) { t, v -> PropertyContains(t.name, v as String) }

    /** The multiple link holds the entity. */
    infix fun <T : XdEntity> XdQuery<T>.contains(entity: T?): NodeBase {
        val t = term(this) ?: throw IllegalStateException("A filter condition must start with a link of the entity")
        return t.wrap(LinkEqual(t.name, entity?.entity))
    }

    @JvmName("containsPrefix")
    fun <T : XdEntity> contains(query: XdQuery<T>, entity: T?): NodeBase = query contains entity

    @JvmName("isEmptyFunction")
    fun XdQuery<*>.isEmpty(): NodeBase = links(this, false)

    @JvmName("isNotEmptyFunction")
    fun XdQuery<*>.isNotEmpty(): NodeBase = links(this, true)

    val XdQuery<*>.isEmpty: NodeBase get() = links(this, false)

    val XdQuery<*>.isNotEmpty: NodeBase get() = links(this, true)

    private fun links(query: XdQuery<*>, notEmpty: Boolean): NodeBase {
        val t = term(query) ?: throw IllegalStateException("A filter condition must start with a link of the entity")
        val node = LinkNotNull(t.name)
        return t.wrap(if (notEmpty) node else UnaryNot(node))
    }

    infix fun NodeBase.and(that: NodeBase): NodeBase = And(this, that)

    infix fun NodeBase.or(that: NodeBase): NodeBase = Or(this, that)

    operator fun NodeBase.not(): NodeBase = UnaryNot(this)
}

/**
 * A searching view of the type: of its class, or of a concrete subclass's when that class is
 * abstract (a view has no stored type of its own to be made by).
 */
internal fun <T : XdEntity> searchingView(entityType: XdEntityType<T>, context: FilteringContext, path: List<Pair<String, String>> = emptyList()): T {
    val view = SearchingEntity(context, path, entityType.entityType)
    val node = XdModel[entityType.entityType]?.takeIf { it.isAbstract } ?: return entityType.wrap(view)
    val concrete = XdModel.hierarchy.values.first { it.constructor != null && node.entityClass.isAssignableFrom(it.entityClass) }
    @Suppress("UNCHECKED_CAST")
    return concrete.constructor!!.newInstance(view) as T
}

/** The entities of the type for which the clause holds; the clause names properties of `it`. */
fun <T : XdEntity> XdEntityType<T>.filter(clause: FilteringContext.(T) -> NodeBase): XdQuery<T> {
    val context = FilteringContext()
    return query(context.clause(searchingView(this, context)))
}

fun <T : XdEntity> XdQuery<T>.filter(clause: FilteringContext.(T) -> NodeBase): XdQuery<T> {
    val context = FilteringContext()
    return query(context.clause(searchingView(entityType, context)))
}
