/*
 * Provides a query value, backed by no concrete field, that matches issues whose values for a
 * given custom field are all archived.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getDBName

open class GroupArchivedFieldValue(name: String, description: String, shouldSuggest: Boolean) : NullableFieldValue<XdField>(
        null, name, description, 0, shouldSuggest
), GroupField {
    override fun isUnintersectable(): Boolean =
            true

    override fun filter(prototype: XdCustomFieldPrototype): XdQuery<XdIssue> {
        // Issues with at least one value whose archived property is false, or with no value at all
        // (null link).
        val falseNode = LinksEqualDecorator(prototype.id, PropertyEqual(XdField::archived.getDBName(), false), XdField.entityType) or
                LinkEqual(prototype.id, null)
        // Values whose archived property is null are handled like unarchived ones.
        val nullNode = LinksEqualDecorator(prototype.id, PropertyEqual(XdField::archived.getDBName(), null), XdField.entityType)
        // The complement of both sets leaves issues where every value has archived set to true.
        return XdIssue.all().exclude(XdIssue.query(falseNode or nullNode))
    }

    override fun matchesIssue(prototype: XdCustomFieldPrototype, issue: XdIssue): Boolean {
        val fieldValues = prototype.getValues(issue)
        // The in-memory check applies the same rule; an issue with no values never matches, even
        // though all() alone would return true for it.
        return fieldValues.isNotEmpty() && fieldValues.all { (it as XdField).archived }
    }
}
