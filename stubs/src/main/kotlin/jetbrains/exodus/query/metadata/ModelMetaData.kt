// Stand-in for the entity database's model metadata: entity types with their super types, properties and association ends.
package jetbrains.exodus.query.metadata

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

enum class AssociationEndCardinality(val isMultiple: Boolean, val isRequired: Boolean) {
    _0_1(false, false), _1(false, true), _0_n(true, false), _1_n(true, true)
}

enum class AssociationType { Directed, Undirected, Aggregation }

enum class AssociationEndType { ParentEnd, ChildEnd, UndirectedAssociationEnd, DirectedAssociationEnd }

enum class PropertyType { PRIMITIVE, BLOB, TEXT }

class PropertyMetaData(val name: String, val type: PropertyType = PropertyType.PRIMITIVE)

/**
 * One end of an association, owned by an entity type: the link's name, its target type and
 * cardinality, what happens to the target when the owner is deleted, and to the owner's link when
 * the target is deleted.
 */
class AssociationEndMetaData(
        val name: String,
        val oppositeEntityType: String,
        val cardinality: AssociationEndCardinality,
        val associationEndType: AssociationEndType,
        val cascadeDelete: Boolean,
        val clearOnDelete: Boolean,
        val targetCascadeDelete: Boolean,
        val targetClearOnDelete: Boolean,
        val oppositeEndName: String? = null
) {
    val isAggregationChildren: Boolean get() = associationEndType == AssociationEndType.ParentEnd
    override fun toString() = "$name -> $oppositeEntityType ($cardinality)"
}

interface EntityMetaData {
    val type: String
    val superType: String?
    val thisAndSuperTypes: List<String>
    val subTypes: Set<String>
    val allSubTypes: Set<String>
    val isAbstract: Boolean
    val associationEndsMetaData: Collection<AssociationEndMetaData>
    fun getAssociationEndMetaData(name: String): AssociationEndMetaData?
    val propertiesMetaData: Collection<PropertyMetaData>
    fun getPropertyMetaData(name: String): PropertyMetaData?
}

interface ModelMetaData {
    val entitiesMetaData: Iterable<EntityMetaData>
    fun getEntityMetaData(typeName: String): EntityMetaData?
    fun addAssociation(sourceEntityName: String, targetEntityName: String, type: AssociationType,
                       sourceName: String, sourceCardinality: AssociationEndCardinality,
                       sourceCascadeDelete: Boolean, sourceClearOnDelete: Boolean,
                       sourceTargetCascadeDelete: Boolean, sourceTargetClearOnDelete: Boolean,
                       targetName: String?, targetCardinality: AssociationEndCardinality?,
                       targetCascadeDelete: Boolean, targetClearOnDelete: Boolean,
                       targetTargetCascadeDelete: Boolean, targetTargetClearOnDelete: Boolean)
    fun removeAssociation(entityName: String, associationName: String)
    fun hasAssociation(sourceEntityName: String, targetEntityName: String, sourceName: String): Boolean
}

class EntityMetaDataImpl(override val type: String, superType: String? = null, override val isAbstract: Boolean = false) : EntityMetaData {
    internal var model: ModelMetaDataImpl? = null
    private var superTypeName: String? = superType
    private val ends = ConcurrentHashMap<String, AssociationEndMetaData>()
    private val properties = ConcurrentHashMap<String, PropertyMetaData>()

    override val superType: String? get() = superTypeName
    fun setSuperType(superType: String?) {
        superTypeName = superType
    }

    override val thisAndSuperTypes: List<String>
        get() {
            val result = mutableListOf(type)
            var s = superTypeName
            while (s != null && s !in result) {
                result.add(s)
                s = model?.getEntityMetaData(s)?.superType
            }
            return result
        }

    override val subTypes: Set<String>
        get() = model?.entitiesMetaData?.filter { it.superType == type }?.map { it.type }?.toSet() ?: emptySet()

    override val allSubTypes: Set<String>
        get() = model?.entitiesMetaData?.filter { it.type != type && type in it.thisAndSuperTypes }?.map { it.type }?.toSet() ?: emptySet()

    override val associationEndsMetaData: Collection<AssociationEndMetaData> get() = ends.values

    /** The end of this type or of a super type. */
    override fun getAssociationEndMetaData(name: String): AssociationEndMetaData? =
            ends[name] ?: superTypeName?.let { model?.getEntityMetaData(it)?.getAssociationEndMetaData(name) }

    fun addAssociationEndMetaData(end: AssociationEndMetaData) {
        ends[end.name] = end
    }

    fun removeAssociationEndMetaData(name: String) {
        ends.remove(name)
    }

    override val propertiesMetaData: Collection<PropertyMetaData> get() = properties.values
    override fun getPropertyMetaData(name: String): PropertyMetaData? =
            properties[name] ?: superTypeName?.let { model?.getEntityMetaData(it)?.getPropertyMetaData(name) }

    fun addPropertyMetaData(property: PropertyMetaData) {
        properties[property.name] = property
    }

    override fun toString() = type
}

open class ModelMetaDataImpl : ModelMetaData {
    private val entities = ConcurrentHashMap<String, EntityMetaDataImpl>()
    private val order = CopyOnWriteArrayList<String>()
    private val syncing = ThreadLocal<Boolean>()

    /** Brings the metadata up to date with the model before it is read. */
    private fun sync() {
        val hook = syncHook ?: return
        if (syncing.get() == true) return
        syncing.set(true)
        try {
            hook(this)
        } finally {
            syncing.remove()
        }
    }

    override val entitiesMetaData: Iterable<EntityMetaData>
        get() {
            sync()
            return order.mapNotNull { entities[it] }
        }

    override fun getEntityMetaData(typeName: String): EntityMetaDataImpl? {
        sync()
        return entities[typeName]
    }

    fun addEntityMetaData(emd: EntityMetaDataImpl): EntityMetaDataImpl {
        emd.model = this
        if (entities.put(emd.type, emd) == null) order.add(emd.type)
        return emd
    }

    /** The metadata of a type, made empty if the type is not known yet. */
    fun entityMetaData(typeName: String): EntityMetaDataImpl = entities[typeName] ?: addEntityMetaData(EntityMetaDataImpl(typeName))

    override fun addAssociation(sourceEntityName: String, targetEntityName: String, type: AssociationType,
                                sourceName: String, sourceCardinality: AssociationEndCardinality,
                                sourceCascadeDelete: Boolean, sourceClearOnDelete: Boolean,
                                sourceTargetCascadeDelete: Boolean, sourceTargetClearOnDelete: Boolean,
                                targetName: String?, targetCardinality: AssociationEndCardinality?,
                                targetCascadeDelete: Boolean, targetClearOnDelete: Boolean,
                                targetTargetCascadeDelete: Boolean, targetTargetClearOnDelete: Boolean) {
        val twoEnds = type != AssociationType.Directed && targetName != null && targetCardinality != null
        val sourceEndType = when (type) {
            AssociationType.Directed -> AssociationEndType.DirectedAssociationEnd
            AssociationType.Undirected -> AssociationEndType.UndirectedAssociationEnd
            AssociationType.Aggregation -> AssociationEndType.ParentEnd
        }
        entityMetaData(sourceEntityName).addAssociationEndMetaData(AssociationEndMetaData(sourceName, targetEntityName,
                sourceCardinality, sourceEndType, sourceCascadeDelete, sourceClearOnDelete,
                sourceTargetCascadeDelete, sourceTargetClearOnDelete, if (twoEnds) targetName else null))
        if (twoEnds) {
            val targetEndType = if (type == AssociationType.Aggregation) AssociationEndType.ChildEnd else AssociationEndType.UndirectedAssociationEnd
            entityMetaData(targetEntityName).addAssociationEndMetaData(AssociationEndMetaData(targetName!!, sourceEntityName,
                    targetCardinality!!, targetEndType, targetCascadeDelete, targetClearOnDelete,
                    targetTargetCascadeDelete, targetTargetClearOnDelete, sourceName))
        }
    }

    override fun removeAssociation(entityName: String, associationName: String) {
        val emd = entities[entityName] ?: return
        val end = emd.getAssociationEndMetaData(associationName) ?: return
        emd.removeAssociationEndMetaData(associationName)
        end.oppositeEndName?.let { entities[end.oppositeEntityType]?.removeAssociationEndMetaData(it) }
    }

    override fun hasAssociation(sourceEntityName: String, targetEntityName: String, sourceName: String): Boolean =
            entities[sourceEntityName]?.getAssociationEndMetaData(sourceName)?.oppositeEntityType == targetEntityName

    companion object {
        /** Called before the metadata is read, to fill it from the model; set by the model. */
        @Volatile
        var syncHook: ((ModelMetaDataImpl) -> Unit)? = null
    }

    /** The ends of all types that may link to an entity of [typeName] (or a super type of it). */
    fun endsTargeting(typeName: String): List<Pair<EntityMetaData, AssociationEndMetaData>> {
        sync()
        val targets = entities[typeName]?.thisAndSuperTypes ?: listOf(typeName)
        return entities.values.flatMap { emd -> emd.associationEndsMetaData.filter { it.oppositeEntityType in targets }.map { emd to it } }
    }
}
