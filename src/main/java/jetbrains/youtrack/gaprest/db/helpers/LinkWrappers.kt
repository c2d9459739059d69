package jetbrains.youtrack.gaprest.db.helpers

import com.jetbrains.teamsys.dnq.association.AggregationAssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.LinkDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/**
 * A link of a [DatabaseEntity] to one entity of [clazz], stored under the property's name (or the
 * metadata's).
 */
abstract class StoredLinkWrapper<S : DatabaseEntity, T : DatabaseEntity>(val clazz: Class<out T>, meta: LinkMetaData<S, T>) : LinkDelegate<S, T>(meta) {
    /**
     * The stored entity linked, or null.
     */
    fun getRawValue(property: KProperty<*>, thisRef: S): Entity? = thisRef.entity.getLink(name(property))

    override fun getValue(thisRef: S, property: KProperty<*>): T? = getRawValue(property, thisRef)?.let { XodusDatabase.wrap(clazz, it) }

    override fun setValue(thisRef: S, property: KProperty<*>, value: T?) = link(thisRef.entity, name(property), value?.let { stored(it) })

    protected abstract fun link(source: Entity, name: String, target: Entity?)
}

/**
 * The stored entity [value] stands for: itself, or the one a request entity names.
 */
internal fun stored(value: DatabaseEntity): Entity = (if (value.isStored) value else value.find()).entity

/**
 * A one-way link.
 */
open class DirectedWrapper<S : DatabaseEntity, T : DatabaseEntity>(clazz: Class<out T>, meta: LinkMetaData<S, T> = LinkMetaData()) : StoredLinkWrapper<S, T>(clazz, meta) {
    override fun link(source: Entity, name: String, target: Entity?) = DirectedAssociationSemantics.setToOne(source, name, target)
}

/**
 * The link of one of the many entities linked from an entity of [clazz] by [oppositeName] back to
 * that entity.
 */
open class BidirFromManyWrapper<S : DatabaseEntity, T : DatabaseEntity>(clazz: Class<out T>, val oppositeName: String, meta: LinkMetaData<S, T> = LinkMetaData()) :
        StoredLinkWrapper<S, T>(clazz, meta) {
    override fun link(source: Entity, name: String, target: Entity?) = UndirectedAssociationSemantics.setManyToOne(target, oppositeName, name, source)
}

/**
 * The link of a child to its parent of [clazz], whose [children] hold it.
 */
open class ParentWrapper<S : DatabaseEntity, T : DatabaseEntity>(clazz: Class<out T>, val children: String, meta: LinkMetaData<S, T> = LinkMetaData()) :
        StoredLinkWrapper<S, T>(clazz, meta) {
    override fun link(source: Entity, name: String, target: Entity?) {
        if (target == null) source.getLink(name)?.let { AggregationAssociationSemantics.removeOneToMany(it, children, name, source) }
        else AggregationAssociationSemantics.setManyToOne(target, children, name, source)
    }
}

/**
 * The link of a parent to its only child of [clazz], whose [parent] property links back.
 */
open class ChildWrapper<S : DatabaseEntity, T : DatabaseEntity>(clazz: Class<out T>, val parent: KProperty1<T, *>, meta: LinkMetaData<S, T> = LinkMetaData()) :
        StoredLinkWrapper<S, T>(clazz, meta) {
    override fun link(source: Entity, name: String, target: Entity?) = AggregationAssociationSemantics.setOneToOne(source, name, parent.name, target)
}

/**
 * The link of a child to its parent of [clazz], whose [children] property holds it.
 */
fun <S : DatabaseEntity, T : DatabaseEntity> parent_many_wrapper(clazz: Class<T>, children: KProperty1<T, *>): LinkDelegate<S, T> =
        ParentWrapper(clazz, children.name)
