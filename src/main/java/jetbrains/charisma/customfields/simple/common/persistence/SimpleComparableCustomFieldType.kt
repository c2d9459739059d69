/*
 * Stores each simple field value as a primitive property on the issue entity, named by the
 * prototype id. Reading, exact filtering and range filtering all use that same property, so they
 * must agree on the id. Subclasses fix the value type and how a Number converts into it. Values
 * render through plain toString, and project fields are created as XdSimpleProjectCustomField.
 */
package jetbrains.charisma.customfields.simple.common.persistence

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.PropertyRange
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

abstract class SimpleComparableCustomFieldType<V : Comparable<*>> : SimpleCustomFieldType<V>() {

    /**
     * Subclasses define how any Number becomes a V.
     */
    abstract fun convertNumericValue(value: Number): V

    protected override fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: V?) {
        PrimitiveAssociationSemantics.set(issue.entity, prototype.id, value)
    }

    override fun getValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): V? {
        // The cast to V? is unchecked because of generic erasure, so a stored property of another
        // type only fails later, where the caller uses it as V.
        return issue.entity.getProperty(prototype.id) as V?
    }

    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: V?): XdQuery<XdIssue> {
        // Matches issues whose property equals the value exactly.
        return issues.query(PropertyEqual(prototype.id, value))
    }

    fun rangeFilterIssues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype, left: V, right: V): XdQuery<XdIssue> {
        // Left and right are passed straight to PropertyRange, which decides how the bounds are
        // treated.
        return issues.query(PropertyRange(prototype.id, left, right))
    }

    override fun getValueRenderer(nullValueText: String): FieldValueRenderer {
        // Each call returns a new renderer that keeps the given null text.
        return SimpleFieldValueRenderer(nullValueText)
    }

    override fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField {
        return XdSimpleProjectCustomField.new(prototype, project)
    }
}
