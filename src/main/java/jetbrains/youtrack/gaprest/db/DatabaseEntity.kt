package jetbrains.youtrack.gaprest.db

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * A REST entity over a stored entity ([entity], set by [XodusDatabase.wrap]); its stored
 * properties read and write the stored entity's properties of the same name. An instance read
 * from a request body has no stored entity.
 */
abstract class DatabaseEntity : DelegateProvider<DatabaseEntity>() {
    @get:JsonIgnore
    lateinit var entity: Entity

    /**
     * Whether this instance stands for a stored entity.
     */
    @get:JsonIgnore
    val isStored: Boolean
        get() = ::entity.isInitialized

    @get:JsonIgnore
    open val xdEntity: XdEntity
        get() = entity.toXd()

    override val id: String
        get() = if (isStored) entity.toIdString() else super.id

    open fun canDelete(): Boolean = canUpdate()

    /**
     * Deletes the stored entity.
     */
    open fun delete() {
        xdEntity.delete()
    }

    override fun <Type, V> doCreatePrimitiveDelegate(valueType: KClass<*>, blob: Boolean, meta: PropertyMetaData<Type, V>): Delegate<Type, V> =
            StoredPropertyDelegate(valueType, blob, meta)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DatabaseEntity || !isStored || !other.isStored) return false
        return entity.id == other.entity.id
    }

    override fun hashCode(): Int = if (isStored) entity.id.hashCode() else System.identityHashCode(this)

    override fun toString(): String = "${javaClass.simpleName}(${if (isStored) entity.toIdString() else "new"})"
}

/**
 * A stored property of a [DatabaseEntity]: booleans and numbers read as false and zero when unset.
 */
class StoredPropertyDelegate<Type, V>(private val valueType: KClass<*>, private val blob: Boolean, meta: PropertyMetaData<Type, V>) : PropertyDelegate<Type, V>(meta) {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Type, property: KProperty<*>): V {
        val entity = (thisRef as DatabaseEntity).entity
        val name = name(property)
        if (blob) return PrimitiveAssociationSemantics.getBlobAsString(entity, name) as V
        return PrimitiveAssociationSemantics.get(entity, name, valueType.javaObjectType, defaultOf(valueType)) as V
    }

    override fun setValue(thisRef: Type, property: KProperty<*>, value: V) {
        val entity = (thisRef as DatabaseEntity).entity
        val name = name(property)
        if (blob) PrimitiveAssociationSemantics.setBlobWithFixedNewlines(entity, name, value as String?)
        else PrimitiveAssociationSemantics.set(entity, name, value, valueType.javaObjectType)
    }

    override fun cloneWith(meta: PropertyMetaData<Type, V>): PropertyDelegate<Type, V> = StoredPropertyDelegate(valueType, blob, meta)

    private fun defaultOf(type: KClass<*>): Any? = when (type) {
        Boolean::class -> false
        Int::class -> 0
        Long::class -> 0L
        else -> null
    }
}
