package jetbrains.youtrack.gaprest.db.resource

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.save
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

/**
 * The stored entities of [targetType] that [property] of [parent] holds: POST creates one from the
 * request body and adds it, an element's DELETE deletes it.
 */
open class XodusChildEntitySequenceResource<P : DatabaseEntity, V : DatabaseEntity>(
        parent: P,
        property: KMutableProperty1<P, out Collection<V>>,
        meta: MetaData<P, Collection<V>>,
        val targetType: Class<out V>
) : ChildEntitySequenceResource<P, V>(parent, property, meta) {
    override val baseType: KClass<out V>
        get() = targetType.kotlin

    override fun doCreate(entity: V): V {
        if (entity.isStored || entity.provides(DatabaseEntity::id) && entity.id.isNotEmpty()) throw BadRequestException("A new entity can't have an id")
        val created = save(entity)
        setParent(created)
        return created
    }

    /**
     * An element's resource, which also leads to the sub-resources of its properties.
     */
    override fun getElementResource(element: V): Any =
            object : ChildEntitySequenceElementResource<P, V>(element, this, meta), DelegateBasedSubResourceGetter<V> {}

    /**
     * Puts a created entity into the parent's collection.
     */
    open fun setParent(entity: V) {
        val values = property.get(parent)
        if (entity !in values) values.add(entity)
    }

    override fun doDelete(entity: V) {
        if (!entity.canDelete()) throw ForbiddenException("You are not allowed to delete this entity.")
        entity.delete()
    }
}
