/*
 * Answers issue-query checks for a custom field that holds a single bundle value. Exact matches
 * compare the issue's stored value with the query value, and range matches check the bundle and
 * the ordinal bounds. The other methods turn a stored value into a keyword and collect the
 * distinct values across issues. A null result from the matching methods means the check was not
 * decided here.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.mapDistinct

open class ParserSingleBundleField(customFieldPrototype: XdCustomFieldPrototype,
                              override val customFieldType: SingleBundleFieldType<*>)
    : ParserBundleField(customFieldPrototype) {

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        // Branch order matters: group values are tested first, and anything that is not a
        // BundleCustomFieldValue, null included, goes to the parent class.
        return when (value) {
            is GroupField -> value.matchesIssue(prototype, issue)
            !is BundleCustomFieldValue<*> -> super.matchesIssue(issue, value, context, me)

            else -> {
                prototype.getValue(issue) == value.fieldValue
            }
        }
    }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        // Gives null when no range can be built, or when the stored value is not a bundle element.
        // For example, a range of (B, 2, 4) matches an element of bundle B with ordinal 3, but not
        // one with ordinal 5 or one from another bundle.
        val range = getRange(leftBound, rightBound)
        if (range == null) return null
        val value = prototype.getValue(issue)
        val bundleValue = value as? XdField ?: return null
        return bundleValue.bundle == range.first &&
                range.second <= bundleValue.ordinal &&
                bundleValue.ordinal <= range.third
    }

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        return BundleCustomFieldValue.findKeyWord(prefixTrees, it?.toXdEntity() as XdField, getKey())!!
    }

    override fun selectValues(issues: XdQuery<XdIssue>): XdQuery<XdField> {
        // Follows the field's link from every issue and keeps each stored value once.
        return (issues.mapDistinct(prototype.id, XdField)) as XdQuery<XdField>
    }

    override fun acceptsOpenRange(): Boolean {
        return true
    }
}
