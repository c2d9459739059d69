/*
 * Exposes a multi-value issue custom field as a DatabaseEntities collection. Reads come from the
 * field's raw query, and writes go through the field prototype on the owning issue after an
 * update-access check. Every mutator needs source.issue to be non-null, and the add and remove
 * methods return true whatever happens.
 */
package jetbrains.charisma.customfields.common

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.getQueryEngine
import kotlinx.dnq.query.XdQuery

/**
 * Class provides collection methods for fields with multiple values.
 */
class MultiFieldValues<ValueType : DatabaseEntity>(val source: DatabaseMultiValueIssueCustomField<ValueType>, val name: String, override val entityType: Class<out ValueType>) : DatabaseEntities<ValueType> {

    override val queryEngine: QueryEngine = getQueryEngine(source.issue!! as DatabaseEntity)

    /**
     * The iterable is taken once, at construction, from rawValue cast to XdQuery.
     */
    override val iterable: Iterable<Entity> = (source.rawValue as XdQuery<*>).entityIterable

    override fun add(element : ValueType) : Boolean = source.issue!!.run {
        assertUpdateAccess()
        source.prototype.addValue(xdEntity, element.xdEntity)
        true
    }

    override fun addAll(elements : Collection<ValueType>) : Boolean = source.issue!!.run {
        assertUpdateAccess()
        // All elements are passed in a single setValues call instead of one addValue call per
        // element.
        source.prototype.setValues(source.issue!!.xdEntity, elements.map { it.xdEntity })
        true
    }

    override fun remove(element : ValueType) : Boolean = source.issue!!.run {
        assertUpdateAccess()
        source.prototype.removeValue(xdEntity, element.xdEntity)
        true
    }

    override fun clear() {
        source.issue!!.run {
            assertUpdateAccess()
            // Clearing sets the raw value to null instead of removing the values one at a time.
            source.rawValue = null
        }
    }

}
