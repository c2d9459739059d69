package jetbrains.youtrack.gaprest.db.resource

import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.components.impl.link.EntityFinder
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findStoredEntity
import javax.ws.rs.NotFoundException
import kotlin.reflect.KMutableProperty1

/**
 * Finds the stored entity a request entity names, which the current user must be allowed to read.
 */
interface XodusEntityFinder<P, V : DatabaseEntity> : EntityFinder<P, V> {
    override fun find(value: V): V? = doFind(value)

    @Deprecated("Use doFind without parent instead", ReplaceWith("doFind(value)"))
    fun doFind(parent: P, value: V): V? = doFind(value)

    fun assertCanAccess(entity: V?) {
        if (entity != null && !entity.canAccess()) throw NotFoundException("Entity with id ${entity.id} not found")
    }

    /**
     * The stored entity of [clazz] that [value] names by its id.
     */
    fun doFind(parent: P, value: DatabaseEntity, clazz: Class<out V>): V? =
            findStoredEntity(value.id)?.let { XodusDatabase.wrap(clazz, it) }.also { assertCanAccess(it) }

    override fun doFind(value: V): V? = value.find().also { assertCanAccess(it) }
}

/**
 * Serves a collection of stored child entities of [targetType].
 */
open class ChildEntitySequenceResourceFactory<P : DatabaseEntity, V : DatabaseEntity>(val targetType: Class<out V>) : ResourceFactory<P, Collection<V>> {
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, Collection<V>>, meta: MetaData<P, Collection<V>>): Any =
            XodusChildEntitySequenceResource(parent, property, meta, targetType)
}

/**
 * Serves a link ([V] is the property's type) to one stored entity.
 */
open class ChildLinkResourceFactory<P : DatabaseEntity, V : DatabaseEntity?> : ResourceFactory<P, V> {
    @Suppress("UNCHECKED_CAST")
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, V>, meta: MetaData<P, V>): Any =
            object : ChildLink<P, DatabaseEntity>(parent, property as KMutableProperty1<P, DatabaseEntity?>, meta as MetaData<P, DatabaseEntity?>),
                    XodusEntityFinder<P, DatabaseEntity> {
                override fun doFind(value: DatabaseEntity): DatabaseEntity? = super<XodusEntityFinder>.doFind(value)
            }
}

/**
 * The factory for any link property.
 */
fun ChildLinkResourceFactory(): ChildLinkResourceFactory<DatabaseEntity, DatabaseEntity?> = ChildLinkResourceFactory<DatabaseEntity, DatabaseEntity?>()

/**
 * Serves links to stored entities.
 */
open class ChildLinkSequenceResourceFactory<P : DatabaseEntity, V : DatabaseEntity> : ResourceFactory<P, Collection<V>> {
    override fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, Collection<V>>, meta: MetaData<P, Collection<V>>): Any =
            object : ChildLinkSequenceResource<P, V>(parent, property, meta), XodusEntityFinder<P, V> {
                override fun doFind(value: V): V? = super<XodusEntityFinder>.doFind(value)
            }
}

/**
 * The factory for any collection of links.
 */
fun ChildLinkSequenceResourceFactory(): ChildLinkSequenceResourceFactory<DatabaseEntity, DatabaseEntity> = ChildLinkSequenceResourceFactory<DatabaseEntity, DatabaseEntity>()
