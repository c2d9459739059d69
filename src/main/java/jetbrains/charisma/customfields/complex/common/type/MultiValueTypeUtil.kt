/*
 * Writes the values of a multi-value custom field as many-to-many links from the issue entity. The
 * link name is the prototype id.
 */
package jetbrains.charisma.customfields.complex.common.type

import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdEntity

object MultiValueTypeUtil {
    fun setValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, values: Iterable<XdEntity>) {
        val id = prototype.id
        // The values are copied before the clear, so a lazily evaluated iterable is read
        // completely before the existing links are removed. An empty iterable leaves the field
        // with no values.
        val actualValues = values.toList()
        // The same id is passed for both link names, so both ends of the association use the
        // prototype id.
        UndirectedAssociationSemantics.clearManyToMany(issue.entity, id, id)
        actualValues.forEach {
            UndirectedAssociationSemantics.createManyToMany(issue.entity, id, id, it.entity)
        }
    }

    fun addValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdEntity) {
        val id = prototype.id
        UndirectedAssociationSemantics.createManyToMany(issue.entity, id, id, value.entity)
    }

    fun removeValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdEntity) {
        val id = prototype.id
        UndirectedAssociationSemantics.removeManyToMany(issue.entity, id, id, value.entity)
    }
}
