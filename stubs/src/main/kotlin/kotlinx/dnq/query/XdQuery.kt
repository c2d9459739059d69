// Stand-in for the object layer's typed queries: their making, combining, sorting and reading, evaluated over the stored entities.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.IterableDecorator
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.NoneNode
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.SortByLinkProperty
import jetbrains.exodus.query.SortByProperty
import jetbrains.exodus.query.StaticTypedEntityIterable
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdLinkDelegate
import kotlinx.dnq.XdModel
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/** Entities of a type, evaluated when read. */
interface XdQuery<out T : XdEntity> {
    val entityType: XdEntityType<T>
    val entityIterable: Iterable<Entity>
}

class XdQueryImpl<out T : XdEntity>(override val entityIterable: Iterable<Entity>, override val entityType: XdEntityType<T>) : XdQuery<T> {
    override fun toString() = "$entityType query: $entityIterable"
}

/** A query whose entities can be added and removed, such as the targets of a multiple link. */
abstract class XdMutableQuery<T : XdEntity>(override val entityType: XdEntityType<T>) : XdQuery<T> {
    abstract fun add(entity: T)
    abstract fun remove(entity: T)
    abstract fun clear()
}

/** Selects nothing. */
object None : NoneNode()

internal val XdEntityType<*>.queryEngine: QueryEngine get() = entityStore.queryEngine

internal fun <T : XdEntity> XdQuery<T>.derive(iterable: Iterable<Entity>): XdQuery<T> = XdQueryImpl(iterable, entityType)

internal fun <T : XdEntity> XdQuery<T>.entities(): EntityIterableBase = entityType.queryEngine.toEntityIterable(entityIterable)

// --- making

fun <T : XdEntity> XdEntityType<T>.query(clause: NodeBase): XdQuery<T> = XdQueryImpl(queryEngine.query(entityType, clause), this)

infix fun <T : XdEntity> XdQuery<T>.query(clause: NodeBase): XdQuery<T> = derive(entityType.queryEngine.query(entityIterable, entityType.entityType, clause))

/** The given entities as a query of the type. */
fun <T : XdEntity> XdEntityType<T>.query(entities: Iterable<T?>): XdQuery<T> {
    val list = entities.filterNotNull()
    return queryEntities(list.map { it.entity })
}

fun <T : XdEntity> XdEntityType<T>.queryEntities(entities: Iterable<Entity>): XdQuery<T> =
        XdQueryImpl(if (entities is EntityIterable || entities is StaticTypedEntityIterable) entities else EntityIterableBase.of(entities), this)

fun <T : XdEntity> Iterable<Entity>?.asQuery(entityType: XdEntityType<T>): XdQuery<T> = entityType.queryEntities(this ?: EntityIterableBase.EMPTY)

@JvmName("asQueryOfEntities")
fun <T : XdEntity> Iterable<T>.asQuery(entityType: XdEntityType<T>): XdQuery<T> = entityType.query(this)

@JvmName("queryPrefix")
fun <T : XdEntity> query(entityType: XdEntityType<T>, clause: NodeBase): XdQuery<T> = entityType.query(clause)

@JvmName("queryEntitiesPrefix")
fun <T : XdEntity> queryEntities(entityType: XdEntityType<T>, entities: Iterable<Entity>): XdQuery<T> = entityType.queryEntities(entities)

fun <T : XdEntity> XdEntityType<T>.emptyQuery(): XdQuery<T> = XdQueryImpl(EntityIterableBase.EMPTY, this)

@JvmName("emptyQueryPrefix")
fun <T : XdEntity> emptyQuery(entityType: XdEntityType<T>): XdQuery<T> = entityType.emptyQuery()

fun <T : XdEntity> XdEntityType<T>.queryOf(vararg elements: T?): XdQuery<T> = query(elements.asList())

@JvmName("queryOfPrefix")
fun <T : XdEntity> queryOf(entityType: XdEntityType<T>, vararg elements: T?): XdQuery<T> = entityType.query(elements.asList())

/** The entities of the type that are also instances of [entityType]. */
@Suppress("UNCHECKED_CAST")
fun <T : XdEntity, S : T> XdQuery<T>.filterIsInstance(entityType: XdEntityType<S>): XdQuery<S> =
        XdQueryImpl(this.entityType.queryEngine.intersect(entityIterable, entityType.queryEngine.queryGetAll(entityType.entityType)), entityType)

/** The given entities that are of the given kind. */
fun <T : XdEntity> XdEntityType<T>.inEntities(entities: Iterable<XdEntity?>): XdQuery<T> = query(IterableDecorator(entities.filterNotNull().map { it.entity }))

// --- combining

infix fun <T : XdEntity> XdQuery<T>.intersect(that: XdQuery<T>): XdQuery<T> = derive(entityType.queryEngine.intersect(entityIterable, that.entityIterable))

infix fun <T : XdEntity> XdQuery<T>.union(that: XdQuery<T>): XdQuery<T> = derive(entityType.queryEngine.union(entityIterable, that.entityIterable))

operator fun <T : XdEntity> XdQuery<T>.plus(that: XdQuery<T>): XdQuery<T> = derive(entityType.queryEngine.concat(entityIterable, that.entityIterable))

infix fun <T : XdEntity> XdQuery<T>.exclude(that: XdQuery<T>): XdQuery<T> = derive(entityType.queryEngine.exclude(entityIterable, that.entityIterable))

infix fun <T : XdEntity> XdQuery<T>.exclude(entity: T?): XdQuery<T> =
        if (entity == null) this else derive(entityType.queryEngine.exclude(entityIterable, EntityIterableBase.of(listOf(entity.entity))))

fun <T : XdEntity> XdQuery<T>.distinct(): XdQuery<T> = derive(entities().distinct())

fun <T : XdEntity> XdQuery<T>.drop(n: Int): XdQuery<T> = derive(entities().skip(n))

fun <T : XdEntity> XdQuery<T>.take(n: Int): XdQuery<T> = derive(entities().take(n))

/** The union of the queries each element gives. */
fun <V, T : XdEntity> Collection<V>.unionEach(entityType: XdEntityType<T>, map: (V) -> XdQuery<T>): XdQuery<T> =
        fold(entityType.emptyQuery()) { acc, v -> acc.union(map(v)) }

/** The distinct targets of a single link of the entities. */
fun <S : XdEntity, T : XdEntity> XdQuery<S>.mapDistinct(link: KProperty1<S, T?>): XdQuery<T> {
    val (name, targetType) = linkOf<T>(link)
    return XdQueryImpl(entityType.queryEngine.selectDistinct(entityIterable, name), targetType)
}

/** The distinct targets of the link the mapping reads, of the entities. */
@JvmName("mapDistinctBy")
fun <S : XdEntity, T : XdEntity> XdQuery<S>.mapDistinct(mapping: (S) -> T?): XdQuery<T> {
    val (path, targetType) = readLinkPath<T>(entityType) { @Suppress("UNCHECKED_CAST") mapping(it as S) }
    return XdQueryImpl(path.fold(entityIterable) { it, link -> entityType.queryEngine.selectDistinct(it, link) }, targetType)
}

/** The distinct targets of the multiple link the mapping reads, of the entities. */
@JvmName("flatMapDistinctBy")
fun <S : XdEntity, T : XdEntity> XdQuery<S>.flatMapDistinct(mapping: (S) -> XdQuery<T>): XdQuery<T> {
    val (path, targetType) = readLinkPath<T>(entityType) { @Suppress("UNCHECKED_CAST") mapping(it as S) }
    return XdQueryImpl(path.fold(entityIterable) { it, link -> entityType.queryEngine.selectManyDistinct(it, link) }, targetType)
}

/** The links a mapping follows from an entity of the type, read on a searching view, and the type it ends at. */
@Suppress("UNCHECKED_CAST")
private fun <T : XdEntity> readLinkPath(entityType: XdEntityType<*>, mapping: (XdEntity) -> Any?): Pair<List<String>, XdEntityType<T>> {
    val context = FilteringContext()
    val (path, typeName) = when (val result = mapping(searchingView(entityType, context))) {
        is SearchingQuery<*> -> (result.term.path.map { it.first } + result.term.name) to result.entityType.entityType
        is XdEntity -> (result.entity as? SearchingEntity)?.let { e -> e.path.map { it.first } to e.type }
        else -> null
    } ?: throw IllegalArgumentException("The mapping must read a link of the entity")
    return path to XdModel.getOrThrow(typeName).entityType as XdEntityType<T>
}

/** The distinct targets of a link, named as stored, of the entities. */
fun <S : XdEntity, T : XdEntity> XdQuery<S>.mapDistinct(linkName: String, targetType: XdEntityType<T>): XdQuery<T> =
        XdQueryImpl(entityType.queryEngine.selectDistinct(entityIterable, linkName), targetType)

/** The distinct targets of a multiple link of the entities. */
@JvmName("flatMapDistinctQuery")
fun <S : XdEntity, T : XdEntity> XdQuery<S>.flatMapDistinct(link: KProperty1<S, XdQuery<T>>): XdQuery<T> {
    val (name, targetType) = linkOf<T>(link)
    return XdQueryImpl(entityType.queryEngine.selectManyDistinct(entityIterable, name), targetType)
}

/** The distinct targets of a link, named as stored, of the entities. */
fun <S : XdEntity, T : XdEntity> XdQuery<S>.flatMapDistinct(linkName: String, targetType: XdEntityType<T>): XdQuery<T> =
        XdQueryImpl(entityType.queryEngine.selectManyDistinct(entityIterable, linkName), targetType)

@Suppress("UNCHECKED_CAST")
internal fun <T : XdEntity> linkOf(link: KProperty1<*, *>): Pair<String, XdEntityType<T>> {
    val delegate = XdModel.delegateOf(link) as? XdLinkDelegate<*, *>
    val name = XdModel.dbNameOf(link)
    val type = delegate?.targetType ?: targetTypeOf(link)
    return name to type as XdEntityType<T>
}

/** The entity type of a link property's targets, from its declared type. */
internal fun targetTypeOf(link: KProperty1<*, *>): XdEntityType<*> {
    val returnType = link.returnType
    val cls = if ((returnType.classifier as? KClass<*>)?.let { XdQuery::class.java.isAssignableFrom(it.java) } == true)
        returnType.arguments.firstOrNull()?.type?.classifier as? KClass<*> else returnType.classifier as? KClass<*>
    return cls?.let { XdModel.entityTypeOf(it) } ?: throw IllegalArgumentException("Can't tell the target type of $link")
}

// --- sorting

/** Sorted by a property; a stable sort, so a later sort orders first and earlier ones order within it. */
fun <T : XdEntity, V : Comparable<*>?> XdQuery<T>.sortedBy(property: KProperty1<T, V>, asc: Boolean = true): XdQuery<T> {
    val delegate = XdModel.delegateOf(property)
    if (delegate is XdLinkDelegate<*, *>) throw IllegalArgumentException("Sort by link $property needs a property of the target")
    return query(SortByProperty(null, XdModel.dbNameOf(property), asc))
}

/** Sorted by a property of a link's target. */
fun <T : XdEntity, L : XdEntity, V : Comparable<*>?> XdQuery<T>.sortedBy(link: KProperty1<T, L?>, property: KProperty1<L, V>, asc: Boolean = true): XdQuery<T> {
    val (linkName, targetType) = linkOf<L>(link)
    return query(SortByLinkProperty(null, targetType.entityType, XdModel.dbNameOf(property), linkName, asc))
}

// --- reading

fun <T : XdEntity> XdQuery<T>.asSequence(): Sequence<T> = entityIterable.asSequence().map { entityType.wrap(it) }

fun <T : XdEntity> XdQuery<T>.asIterable(): Iterable<T> = Iterable { iterator() }

operator fun <T : XdEntity> XdQuery<T>.iterator(): Iterator<T> = asSequence().iterator()

fun <T : XdEntity> XdQuery<T>.toList(): List<T> = asSequence().toList()

fun <T : XdEntity> XdQuery<T>.toSet(): Set<T> = asSequence().toSet()

fun <T : XdEntity> XdQuery<T>.toHashSet(): HashSet<T> = asSequence().toHashSet()

fun <T : XdEntity> XdQuery<T>.toMutableSet(): MutableSet<T> = asSequence().toMutableSet()

fun <T : XdEntity> XdQuery<T>.first(): T = firstOrNull() ?: throw NoSuchElementException("Query is empty")

val <T : XdEntity> XdQuery<T>.first: T get() = first()

fun <T : XdEntity> XdQuery<T>.first(clause: NodeBase): T = query(clause).first()

fun <T : XdEntity> XdQuery<T>.firstOrNull(): T? = entityIterable.firstOrNull()?.let { entityType.wrap(it) }

fun <T : XdEntity> XdQuery<T>.firstOrNull(clause: NodeBase): T? = query(clause).firstOrNull()

fun <T : XdEntity> XdQuery<T>.lastOrNull(): T? = entities().getLast()?.let { entityType.wrap(it) }

fun <T : XdEntity> XdQuery<T>.single(): T {
    val list = take(2).toList()
    return when (list.size) {
        1 -> list[0]
        0 -> throw NoSuchElementException("Query is empty")
        else -> throw IllegalArgumentException("Query has more than one element")
    }
}

fun <T : XdEntity> XdQuery<T>.singleOrNull(): T? = take(2).toList().singleOrNull()

fun <T : XdEntity> XdQuery<T>.size(): Int = when (val it = entityIterable) {
    is EntityIterable -> it.size().toInt()
    is StaticTypedEntityIterable -> entities().size().toInt()
    is Collection<*> -> it.size
    else -> it.count()
}

val <T : XdEntity> XdQuery<T>.size: Int get() = size()

/**
 * This stub counts exactly by way of size(), unlike the library, where the rough size can come
 * from a cached or estimated count of a stored iterable and need not match the current number of
 * entities.
 */
fun <T : XdEntity> XdQuery<T>.roughSize(): Int = size()

/** Whether the query (or a missing one) has no entity. */
fun <T : XdEntity> XdQuery<T>?.isEmpty(): Boolean = this == null || !entityIterable.iterator().hasNext()

fun <T : XdEntity> XdQuery<T>?.isNotEmpty(): Boolean = !isEmpty()

@get:JvmName("isEmptyProperty")
val <T : XdEntity> XdQuery<T>?.isEmpty: Boolean get() = isEmpty()

@get:JvmName("isNotEmptyProperty")
val <T : XdEntity> XdQuery<T>?.isNotEmpty: Boolean get() = !isEmpty()

infix operator fun <T : XdEntity> XdQuery<T>.contains(entity: T?): Boolean = entity != null && entities().contains(entity.entity)

/** Whether the query holds the entity of the given stored entity. */
@JvmName("containsEntity")
infix operator fun XdQuery<*>.contains(entity: Entity?): Boolean = entity != null && entities().contains(entity)

fun <T : XdEntity> XdQuery<T>.indexOf(entity: T?): Int = if (entity == null) -1 else entities().indexOf(entity.entity)

// --- changing

fun <T : XdEntity> XdMutableQuery<T>.addAll(elements: Iterable<T>) = elements.toList().forEach { add(it) }

fun <T : XdEntity> XdMutableQuery<T>.addAll(elements: Sequence<T>) = elements.toList().forEach { add(it) }

fun <T : XdEntity> XdMutableQuery<T>.addAll(elements: XdQuery<T>) = elements.toList().forEach { add(it) }

fun <T : XdEntity> XdMutableQuery<T>.removeAll(elements: Iterable<T>) = elements.toList().forEach { remove(it) }

fun <T : XdEntity> XdMutableQuery<T>.removeAll(elements: Sequence<T>) = elements.toList().forEach { remove(it) }

fun <T : XdEntity> XdMutableQuery<T>.removeAll(elements: XdQuery<T>) = elements.toList().forEach { remove(it) }
