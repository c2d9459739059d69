/*
 * Evaluates query conditions against a bundle custom field that can hold several values per issue.
 * A single value matches when it is among the issue's values. A range matches when any of the
 * issue's values lies within it. Group conditions are handled by the group value itself, and other
 * conditions go to ParserBundleField.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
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
import kotlinx.dnq.query.flatMapDistinct

open class ParserMultiBundleField(customFieldPrototype: XdCustomFieldPrototype, override val customFieldType: BundleCustomFieldType<*, *>) : ParserBundleField(customFieldPrototype) {

    /**
     * Marks the field as holding several values, so callers treat its values as a set rather than
     * a single one.
     */
    override val isMultivalue: Boolean get() = true

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        return when (value) {
            is GroupField -> value.matchesIssue(prototype, issue)
            is BundleCustomFieldValue<*> -> value.fieldValue in prototype.getValues(issue)
            else -> super.matchesIssue(issue, value, context, me)
        }
    }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        // getRange yields bundle, low ordinal and high ordinal, or null. When it is null, the
        // answer is null rather than false.
        val range = getRange(leftBound, rightBound)
        return if (range == null) {
            null
        } else prototype.getValues(issue).filterIsInstance<XdField>().any {
            it.bundle == range.first && range.second <= it.ordinal && it.ordinal <= range.third
        }
    }

    override fun selectValues(issues: XdQuery<XdIssue>): XdQuery<XdField> {
        // Gathers each issue's values through the link named by the prototype id, with duplicates
        // removed.
        return issues.flatMapDistinct(prototype.id, XdField)
    }

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        // Expects a value that resolves to an XdField. The `!!` throws if the prefix trees have no
        // keyword for it under this field's key.
        return BundleCustomFieldValue.findKeyWord(prefixTrees, it?.toXdEntity() as XdField, getKey())!!
    }
}
