package jetbrains.youtrack.gaprest.db.resource

import javax.ws.rs.BadRequestException
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.Entity as RestEntity
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.gap.resource.components.notAllowed
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.GapStoreProvider
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.util.findStoredEntity
import jetbrains.youtrack.gaprest.db.util.save
import kotlinx.dnq.query.asSequence
import kotlin.reflect.KClass

/**
 * A root collection of the stored entities of [typeMapping]'s type, as [typeMapping] wraps them,
 * those [filter] lets through: GET lists them, `{id}` finds one by id, POST creates one from the
 * request body, an element's DELETE deletes it where its class allows deletion.
 */
open class XodusRootEntitySequenceResource(
        val storeProvider: GapStoreProvider,
        val typeMapping: TypeMapping,
        val filter: ((DatabaseEntity) -> Boolean)? = null
) : RootEntitySequenceResource<DatabaseEntity>() {
    override val baseType: KClass<out DatabaseEntity>
        get() = typeMapping.baseType.kotlin

    /**
     * Checks that the current user may read the collection; listing, finding and creating take it.
     */
    open fun assertAccess() {
    }

    override fun get(): List<RestEntity> {
        assertAccess()
        return super.get()
    }

    override fun getAll(): Sequence<DatabaseEntity> {
        assertAccess()
        val all = typeMapping.baseEntityType.all().asSequence().map { typeMapping.wrap(it.entity) }
        return filter?.let { all.filter(it) } ?: all
    }

    override fun getElementById(id: String): Any {
        assertAccess()
        val entity = findStoredEntity(id)?.takeIf { isOfType(it) } ?: throw elementNotFound(id)
        val element = typeMapping.wrap(entity)
        if (filter?.invoke(element) == false) throw elementNotFound(id)
        return getElementResource(element)
    }

    /**
     * An element's resource, which also leads to the sub-resources of its properties.
     */
    override fun getElementResource(element: DatabaseEntity): Any =
            object : RootSequenceElementResource<DatabaseEntity>(element, this), DelegateBasedSubResourceGetter<DatabaseEntity> {}

    private fun isOfType(entity: Entity): Boolean {
        val types = storeProvider.getCurrentStore().queryEngine.typeAndSubTypes(typeMapping.baseEntityType.entityType)
        return entity.type in types
    }

    /**
     * Creates a stored entity from [entity] (the request body).
     */
    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        if (entity.isStored || entity.provides(DatabaseEntity::id) && entity.id.isNotEmpty()) throw BadRequestException("A new entity can't have an id")
        assertAccess()
        return save(entity)
    }

    /**
     * Deletes the stored entity where its class says who may ([DatabaseEntity.canDelete], checked by
     * the element's resource).
     */
    override fun doDelete(entity: DatabaseEntity) {
        if (entity.javaClass.getMethod("canDelete").declaringClass == DatabaseEntity::class.java) throw notAllowed("GET")
        entity.xdEntity.delete()
    }
}
