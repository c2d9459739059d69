/*
 * Extends single-bundle state field parsing with group values that select issues by whether their
 * state is resolved. For a GroupStateFieldValue, acceptsFieldValue, filter and matchesIssue each
 * take their own branch. They either build a database query on the state's isResolved property or
 * check the issue's current state in memory. Every other value falls through to the bundle-field
 * base class.
 */
package jetbrains.charisma.customfields.complex.state.parser

import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.UnaryNot
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.query
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getDBName

class ParserSingleStateField(customFieldPrototype: XdCustomFieldPrototype) : 
        ParserSingleBundleField(customFieldPrototype, singleStateFieldType) {

    /**
     * Checks if the comparison set is suitable for this custom field.
     * [GroupStateFieldValue] values are always accepted.
     */
    override fun acceptsFieldValue(context: IContext, activity: Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return value is GroupStateFieldValue || super.acceptsFieldValue(context, activity, projects, value)
    }

    /**
     * Creates an `XdState.isResolved = true` filter condition for the query,
     * negated when [GroupStateFieldValue.isUnresolved] is set.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return if (value is GroupStateFieldValue) {
            val unresolved = value.isUnresolved
            // The prototype's id names the issue link that holds this field's state, so the
            // condition targets this field only.
            val fieldId = customFieldPrototype.toXd<XdCustomFieldPrototype>().id
            val propertyValue = XdState::isResolved
            // Matches issues whose state entity, reached through the field's link, stores true in
            // the database property named after isResolved.
            val link = LinksEqualDecorator(
                    fieldId,
                    PropertyEqual(propertyValue.getDBName(), true),
                    XdState.entityType
            )
            // issues without a value in the field are not treated as unresolved
            val filterCondition = if (unresolved) UnaryNot(link).and(LinkNotNull(fieldId)) else link
            XdIssue.query(filterCondition)
        } else {
            super.filter(value, context, me)
        }
    }

    /**
     * Checks one issue against a group value in memory. With isUnresolved true and a state whose
     * isResolved is false, true != false gives a match, while a resolved state gives false.
     */
    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        return if (value is GroupStateFieldValue) {
            val unresolved = value.isUnresolved
            val current = singleStateFieldType.getValue(issue, prototype)
            current == null || unresolved != current.isResolved
        } else {
            super.matchesIssue(issue, value, context, me)
        }
    }

    /**
     * Returns true for every value, whether or not it is a group value.
     */
    override fun isIgnoreUnresolvedSetting(value: IFieldValue<*>?): Boolean {
        return true
    }
}
