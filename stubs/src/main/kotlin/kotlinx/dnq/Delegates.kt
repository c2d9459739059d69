// Stand-in for the object layer's property and link delegates of entity classes, with the metadata the model reads from them.
package kotlinx.dnq

import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationEndType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.SearchingEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.simple.PropertyConstraintBuilder
import org.joda.time.DateTime
import java.io.InputStream
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.isSubclassOf

/** Read of a required property or link that has no value. */
class RequiredPropertyUndefinedException(entity: XdEntity, propertyName: String) : DataIntegrityViolationException(
        "Required field '$propertyName' of ${entity.javaClass.simpleName} is undefined", "Value of $propertyName is required", entity.entity)

/** A delegate of an entity class's property; it tells the model its stored name and kind. */
abstract class XdDelegate<R : XdEntity>(val dbPropertyName: String?) {
    /** The Kotlin name of the property, known once the model registered the delegate or it was first used. */
    @Volatile
    var propertyName: String? = null

    fun dbName(property: KProperty<*>): String = dbPropertyName ?: propertyName ?: property.name

    val name: String? get() = dbPropertyName ?: propertyName

    protected fun touch(thisRef: R, property: KProperty<*>) {
        if (propertyName == null) XdModel.registerOnUse(thisRef, property, this)
    }
}

enum class XdPropertyKind { STRING, BOOLEAN, INT, LONG, DATETIME, BLOB_STRING, BLOB }

/** A stored property of a simple value. */
class XdProperty<R : XdEntity, T>(
        dbPropertyName: String?,
        val kind: XdPropertyKind,
        val required: Boolean,
        val nullable: Boolean,
        val unique: Boolean,
        private val trimmed: Boolean,
        val constraints: PropertyConstraintBuilder<R, T>?
) : XdDelegate<R>(dbPropertyName), ReadWriteProperty<R, T> {

    /** The value the entity holds, converted to the property's type; null if it holds none. */
    fun readStored(entity: Entity, name: String): Any? = when (kind) {
        XdPropertyKind.BLOB_STRING -> entity.getBlobString(name)
        XdPropertyKind.BLOB -> entity.getBlob(name)
        XdPropertyKind.DATETIME -> (entity.getProperty(name) as Number?)?.let { DateTime(it.toLong()) }
        XdPropertyKind.INT -> (entity.getProperty(name) as Number?)?.toInt()
        XdPropertyKind.LONG -> (entity.getProperty(name) as Number?)?.toLong()
        else -> entity.getProperty(name)
    }

    private fun dummy(): Any? = if (nullable) null else when (kind) {
        XdPropertyKind.STRING, XdPropertyKind.BLOB_STRING -> ""
        XdPropertyKind.BOOLEAN -> false
        XdPropertyKind.INT -> 0
        XdPropertyKind.LONG -> 0L
        XdPropertyKind.DATETIME -> DateTime(0L)
        XdPropertyKind.BLOB -> null
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        touch(thisRef, property)
        val entity = thisRef.entity
        if (entity is SearchingEntity) return entity.accessProperty(dbName(property), this, dummy()) as T
        val value = readStored(entity, dbName(property))
        if (value != null || nullable) return value as T
        return when (kind) {
            XdPropertyKind.BOOLEAN -> false as T
            XdPropertyKind.INT -> if (required) throw RequiredPropertyUndefinedException(thisRef, property.name) else 0 as T
            XdPropertyKind.LONG -> if (required) throw RequiredPropertyUndefinedException(thisRef, property.name) else 0L as T
            else -> throw RequiredPropertyUndefinedException(thisRef, property.name)
        }
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        touch(thisRef, property)
        val name = dbName(property)
        val entity = thisRef.entity
        val v = if (trimmed && value is String) value.trim() else value
        when (kind) {
            XdPropertyKind.BLOB_STRING -> if (v == null) entity.deleteBlob(name) else entity.setBlobString(name, v as String)
            XdPropertyKind.BLOB -> if (v == null) entity.deleteBlob(name) else entity.setBlob(name, v as InputStream)
            XdPropertyKind.DATETIME -> if (v == null) entity.deleteProperty(name) else entity.setProperty(name, (v as DateTime).millis)
            else -> if (v == null) entity.deleteProperty(name) else entity.setProperty(name, v as Comparable<*>)
        }
    }
}

private fun <R : XdEntity, T> prop(dbName: String?, kind: XdPropertyKind, required: Boolean = false, nullable: Boolean = false,
                                   unique: Boolean = false, trimmed: Boolean = false,
                                   constraints: (PropertyConstraintBuilder<R, T>.() -> Unit)? = null): XdProperty<R, T> =
        XdProperty(dbName, kind, required, nullable, unique, trimmed, constraints?.let { PropertyConstraintBuilder<R, T>().apply(it) })

fun <R : XdEntity> xdStringProp(dbName: String? = null, trimmed: Boolean = false,
                                constraints: (PropertyConstraintBuilder<R, String?>.() -> Unit)? = null): ReadWriteProperty<R, String?> =
        prop(dbName, XdPropertyKind.STRING, nullable = true, trimmed = trimmed, constraints = constraints)

fun <R : XdEntity> xdRequiredStringProp(dbName: String? = null, unique: Boolean = false, trimmed: Boolean = false,
                                        constraints: (PropertyConstraintBuilder<R, String?>.() -> Unit)? = null): ReadWriteProperty<R, String> =
        prop<R, String?>(dbName, XdPropertyKind.STRING, required = true, unique = unique, trimmed = trimmed, constraints = constraints).nonNull()

fun <R : XdEntity> xdBooleanProp(dbName: String? = null): ReadWriteProperty<R, Boolean> = prop(dbName, XdPropertyKind.BOOLEAN)

fun <R : XdEntity> xdNullableBooleanProp(dbName: String? = null): ReadWriteProperty<R, Boolean?> =
        prop(dbName, XdPropertyKind.BOOLEAN, nullable = true)

fun <R : XdEntity> xdIntProp(dbName: String? = null, constraints: (PropertyConstraintBuilder<R, Int?>.() -> Unit)? = null): ReadWriteProperty<R, Int> =
        prop<R, Int?>(dbName, XdPropertyKind.INT, constraints = constraints).nonNull()

fun <R : XdEntity> xdRequiredIntProp(dbName: String? = null, unique: Boolean = false,
                                     constraints: (PropertyConstraintBuilder<R, Int?>.() -> Unit)? = null): ReadWriteProperty<R, Int> =
        prop<R, Int?>(dbName, XdPropertyKind.INT, required = true, unique = unique, constraints = constraints).nonNull()

fun <R : XdEntity> xdNullableIntProp(dbName: String? = null, constraints: (PropertyConstraintBuilder<R, Int?>.() -> Unit)? = null): ReadWriteProperty<R, Int?> =
        prop(dbName, XdPropertyKind.INT, nullable = true, constraints = constraints)

fun <R : XdEntity> xdLongProp(dbName: String? = null, constraints: (PropertyConstraintBuilder<R, Long?>.() -> Unit)? = null): ReadWriteProperty<R, Long> =
        prop<R, Long?>(dbName, XdPropertyKind.LONG, constraints = constraints).nonNull()

fun <R : XdEntity> xdRequiredLongProp(dbName: String? = null, unique: Boolean = false,
                                      constraints: (PropertyConstraintBuilder<R, Long?>.() -> Unit)? = null): ReadWriteProperty<R, Long> =
        prop<R, Long?>(dbName, XdPropertyKind.LONG, required = true, unique = unique, constraints = constraints).nonNull()

fun <R : XdEntity> xdNullableLongProp(dbName: String? = null, constraints: (PropertyConstraintBuilder<R, Long?>.() -> Unit)? = null): ReadWriteProperty<R, Long?> =
        prop(dbName, XdPropertyKind.LONG, nullable = true, constraints = constraints)

fun <R : XdEntity> xdDateTimeProp(dbName: String? = null): ReadWriteProperty<R, DateTime?> =
        prop(dbName, XdPropertyKind.DATETIME, nullable = true)

fun <R : XdEntity> xdRequiredDateTimeProp(dbName: String? = null, unique: Boolean = false): ReadWriteProperty<R, DateTime> =
        prop<R, DateTime?>(dbName, XdPropertyKind.DATETIME, required = true, unique = unique).nonNull()

fun <R : XdEntity> xdBlobStringProp(dbName: String? = null): ReadWriteProperty<R, String?> =
        prop(dbName, XdPropertyKind.BLOB_STRING, nullable = true)

fun <R : XdEntity> xdRequiredBlobStringProp(dbName: String? = null): ReadWriteProperty<R, String> =
        prop<R, String?>(dbName, XdPropertyKind.BLOB_STRING, required = true).nonNull()

fun <R : XdEntity> xdBlobProp(dbName: String? = null): ReadWriteProperty<R, InputStream?> =
        prop(dbName, XdPropertyKind.BLOB, nullable = true)

/** The same delegate seen with a non-null value type. */
@Suppress("UNCHECKED_CAST")
private fun <R : XdEntity, T : Any> XdProperty<R, T?>.nonNull(): ReadWriteProperty<R, T> = this as ReadWriteProperty<R, T>

// --- links

/**
 * A link of an entity class to entities of another type, maybe with an opposite link kept in
 * step on the other side.
 */
abstract class XdLinkDelegate<R : XdEntity, T : XdEntity>(
        private val targetTypeOf: () -> XdEntityType<T>,
        dbPropertyName: String?,
        val cardinality: AssociationEndCardinality,
        val endType: AssociationEndType,
        val onDelete: OnDeletePolicy,
        val onTargetDelete: OnDeletePolicy,
        val opposite: KProperty1<*, *>?,
        private val dbOppositePropertyName: String? = null
) : XdDelegate<R>(dbPropertyName) {

    val targetType: XdEntityType<T> by lazy(targetTypeOf)

    /** The stored name of the opposite link, if the link has one. */
    val oppositeName: String? by lazy { dbOppositePropertyName ?: opposite?.let { XdModel.dbNameOf(it) } }

    /** Whether the opposite link holds many entities. */
    val isOppositeMultiple: Boolean by lazy {
        val classifier = opposite?.returnType?.classifier as? KClass<*>
        classifier != null && classifier.isSubclassOf(XdQuery::class)
    }

    /** Sets the one target of a single link, and the opposite side. */
    protected fun setTarget(owner: Entity, name: String, target: Entity?) {
        val old = owner.getLink(name)
        if (old == target) return
        val opp = oppositeName
        if (opp != null) {
            if (old != null) {
                if (isOppositeMultiple) old.deleteLink(opp, owner) else old.deleteLinks(opp)
            }
            if (target != null && !isOppositeMultiple) {
                target.getLink(opp)?.takeIf { it != owner }?.deleteLinks(name)
            }
        }
        if (target == null) {
            owner.deleteLinks(name)
        } else {
            owner.setLink(name, target)
            if (opp != null) {
                if (isOppositeMultiple) target.addLink(opp, owner) else target.setLink(opp, owner)
            }
        }
    }

    /** Adds a target to a multiple link, and the owner to the opposite side. */
    fun addTarget(owner: Entity, name: String, target: Entity) {
        owner.addLink(name, target)
        val opp = oppositeName ?: return
        if (isOppositeMultiple) {
            target.addLink(opp, owner)
        } else {
            target.getLink(opp)?.takeIf { it != owner }?.deleteLink(name, target)
            target.setLink(opp, owner)
        }
    }

    fun removeTarget(owner: Entity, name: String, target: Entity) {
        owner.deleteLink(name, target)
        val opp = oppositeName ?: return
        if (isOppositeMultiple) target.deleteLink(opp, owner) else if (target.getLink(opp) == owner) target.deleteLinks(opp)
    }
}

/** A link to at most one entity. */
class XdToOneLink<R : XdEntity, T : XdEntity>(
        targetTypeOf: () -> XdEntityType<T>, dbPropertyName: String?, cardinality: AssociationEndCardinality, endType: AssociationEndType,
        onDelete: OnDeletePolicy, onTargetDelete: OnDeletePolicy, opposite: KProperty1<*, *>?, dbOppositePropertyName: String? = null
) : XdLinkDelegate<R, T>(targetTypeOf, dbPropertyName, cardinality, endType, onDelete, onTargetDelete, opposite, dbOppositePropertyName),
        ReadWriteProperty<R, T?> {

    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        touch(thisRef, property)
        val entity = thisRef.entity
        if (entity is SearchingEntity) return entity.accessLink(dbName(property), targetType)
        val target = entity.getLink(dbName(property))
        if (target == null && cardinality.isRequired) throw RequiredPropertyUndefinedException(thisRef, property.name)
        return target?.let { targetType.wrap(it) }
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: T?) {
        touch(thisRef, property)
        setTarget(thisRef.entity, dbName(property), value?.entity)
    }
}

/** A link to any number of entities, seen as a query that adds and removes them. */
class XdToManyLink<R : XdEntity, T : XdEntity>(
        targetTypeOf: () -> XdEntityType<T>, dbPropertyName: String?, cardinality: AssociationEndCardinality, endType: AssociationEndType,
        onDelete: OnDeletePolicy, onTargetDelete: OnDeletePolicy, opposite: KProperty1<*, *>?
) : XdLinkDelegate<R, T>(targetTypeOf, dbPropertyName, cardinality, endType, onDelete, onTargetDelete, opposite),
        ReadOnlyProperty<R, XdMutableQuery<T>> {

    override fun getValue(thisRef: R, property: KProperty<*>): XdMutableQuery<T> {
        touch(thisRef, property)
        val entity = thisRef.entity
        if (entity is SearchingEntity) return entity.accessLinks(dbName(property), targetType)
        return XdLinkQuery(thisRef.entity, dbName(property), this)
    }
}

/** The targets of one entity's multiple link. */
class XdLinkQuery<T : XdEntity>(private val owner: Entity, private val linkName: String, private val link: XdLinkDelegate<*, T>) :
        XdMutableQuery<T>(link.targetType) {
    override val entityIterable: Iterable<Entity> get() = owner.getLinks(linkName)
    override fun add(entity: T) = link.addTarget(owner, linkName, entity.entity)
    override fun remove(entity: T) = link.removeTarget(owner, linkName, entity.entity)
    override fun clear() = owner.getLinks(linkName).toList().forEach { link.removeTarget(owner, linkName, it) }
}

@Suppress("UNCHECKED_CAST")
private fun <T : XdEntity> typeOf(entityType: XdEntityType<T>): () -> XdEntityType<T> = { entityType }

@Suppress("UNCHECKED_CAST")
private fun <T : XdEntity> ownerTypeOf(opposite: KProperty1<T, *>): () -> XdEntityType<T> = { XdModel.declaringTypeOf(opposite) as XdEntityType<T> }

private fun policy(onTargetDelete: OnDeletePolicy, onTarget: OnDeletePolicy?) = onTarget ?: onTargetDelete

@Suppress("UNCHECKED_CAST")
private fun <R : XdEntity, T : XdEntity> XdToOneLink<R, T>.required(): ReadWriteProperty<R, T> = this as ReadWriteProperty<R, T>

// one-way and two-way links

fun <R : XdEntity, T : XdEntity> xdLink0_1(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                           onTarget: OnDeletePolicy? = null): ReadWriteProperty<R, T?> =
        XdToOneLink(typeOf(entityType), dbPropertyName, AssociationEndCardinality._0_1, AssociationEndType.DirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), null)

@JvmName("xdLink0_1_opposite_single")
fun <R : XdEntity, T : XdEntity> xdLink0_1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                           onTarget: OnDeletePolicy? = null): ReadWriteProperty<R, T?> =
        XdToOneLink(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._0_1, AssociationEndType.UndirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), oppositeLink, dbOppositePropertyName)

@JvmName("xdLink0_1_opposite_multi")
fun <R : XdEntity, T : XdEntity> xdLink0_1(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                           onTarget: OnDeletePolicy? = null): ReadWriteProperty<R, T?> =
        XdToOneLink(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._0_1, AssociationEndType.UndirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), oppositeLink, dbOppositePropertyName)

fun <R : XdEntity, T : XdEntity> xdLink1(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                         onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                         onTarget: OnDeletePolicy? = null): ReadWriteProperty<R, T> =
        XdToOneLink<R, T>(typeOf(entityType), dbPropertyName, AssociationEndCardinality._1, AssociationEndType.DirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), null).required()

@JvmName("xdLink1_opposite_single")
fun <R : XdEntity, T : XdEntity> xdLink1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                         onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                         onTarget: OnDeletePolicy? = null): ReadWriteProperty<R, T> =
        XdToOneLink<R, T>(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._1, AssociationEndType.UndirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), oppositeLink, dbOppositePropertyName).required()

@JvmName("xdLink1_opposite_multi")
fun <R : XdEntity, T : XdEntity> xdLink1(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null, dbOppositePropertyName: String? = null,
                                         onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                         onTarget: OnDeletePolicy? = null): ReadWriteProperty<R, T> =
        XdToOneLink<R, T>(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._1, AssociationEndType.UndirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), oppositeLink, dbOppositePropertyName).required()

fun <R : XdEntity, T : XdEntity> xdLink0_N(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                           onTarget: OnDeletePolicy? = null): ReadOnlyProperty<R, XdMutableQuery<T>> =
        XdToManyLink(typeOf(entityType), dbPropertyName, AssociationEndCardinality._0_n, AssociationEndType.DirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), null)

@JvmName("xdLink0_N_opposite_single")
fun <R : XdEntity, T : XdEntity> xdLink0_N(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                           onTarget: OnDeletePolicy? = null): ReadOnlyProperty<R, XdMutableQuery<T>> =
        XdToManyLink(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._0_n, AssociationEndType.UndirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), oppositeLink)

@JvmName("xdLink0_N_opposite_multi")
fun <R : XdEntity, T : XdEntity> xdLink0_N(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                           onTarget: OnDeletePolicy? = null): ReadOnlyProperty<R, XdMutableQuery<T>> =
        XdToManyLink(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._0_n, AssociationEndType.UndirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), oppositeLink)

fun <R : XdEntity, T : XdEntity> xdLink1_N(entityType: XdEntityType<T>, dbPropertyName: String? = null,
                                           onDelete: OnDeletePolicy = OnDeletePolicy.FAIL, onTargetDelete: OnDeletePolicy = OnDeletePolicy.FAIL,
                                           onTarget: OnDeletePolicy? = null): ReadOnlyProperty<R, XdMutableQuery<T>> =
        XdToManyLink(typeOf(entityType), dbPropertyName, AssociationEndCardinality._1_n, AssociationEndType.DirectedAssociationEnd,
                onDelete, policy(onTargetDelete, onTarget), null)

// aggregations: parents and children

fun <R : XdEntity, T : XdEntity> xdParent(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null): ReadWriteProperty<R, T> =
        XdToOneLink<R, T>(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._1, AssociationEndType.ChildEnd,
                OnDeletePolicy.CLEAR, OnDeletePolicy.CASCADE, oppositeLink).required()

@JvmName("xdParent_opposite_single")
fun <R : XdEntity, T : XdEntity> xdParent(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null): ReadWriteProperty<R, T> =
        XdToOneLink<R, T>(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._1, AssociationEndType.ChildEnd,
                OnDeletePolicy.CLEAR, OnDeletePolicy.CASCADE, oppositeLink).required()

fun <R : XdEntity, T : XdEntity> xdMultiParent(oppositeLink: KProperty1<T, XdMutableQuery<R>>, dbPropertyName: String? = null): ReadWriteProperty<R, T?> =
        XdToOneLink(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._0_1, AssociationEndType.ChildEnd,
                OnDeletePolicy.CLEAR, OnDeletePolicy.CLEAR, oppositeLink)

@JvmName("xdMultiParent_opposite_single")
fun <R : XdEntity, T : XdEntity> xdMultiParent(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null): ReadWriteProperty<R, T?> =
        XdToOneLink(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._0_1, AssociationEndType.ChildEnd,
                OnDeletePolicy.CLEAR, OnDeletePolicy.CLEAR, oppositeLink)

fun <R : XdEntity, T : XdEntity> xdChildren0_N(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null): ReadOnlyProperty<R, XdMutableQuery<T>> =
        XdToManyLink(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._0_n, AssociationEndType.ParentEnd,
                OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR, oppositeLink)

fun <R : XdEntity, T : XdEntity> xdChildren1_N(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null): ReadOnlyProperty<R, XdMutableQuery<T>> =
        XdToManyLink(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._1_n, AssociationEndType.ParentEnd,
                OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR, oppositeLink)

fun <R : XdEntity, T : XdEntity> xdChild0_1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null): ReadWriteProperty<R, T?> =
        XdToOneLink(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._0_1, AssociationEndType.ParentEnd,
                OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR, oppositeLink)

fun <R : XdEntity, T : XdEntity> xdChild1(oppositeLink: KProperty1<T, R?>, dbPropertyName: String? = null): ReadWriteProperty<R, T> =
        XdToOneLink<R, T>(ownerTypeOf(oppositeLink), dbPropertyName, AssociationEndCardinality._1, AssociationEndType.ParentEnd,
                OnDeletePolicy.CASCADE, OnDeletePolicy.CLEAR, oppositeLink).required()
