/*
 * Connects the float custom field to the search parser and query engine. It wraps stored doubles
 * as FloatFieldValue keywords and supplies floatFieldType.floatTrees as the keys used while
 * parsing. Single values and ranges become database queries, or are checked against one issue in
 * memory. Any value that is not a float value, or is not an open bound in a range, is passed to
 * the superclass or gives null.
 */
package jetbrains.charisma.customfields.simple.floatType

import java.util.Comparator
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValueComparator
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.exodus.query.SortByProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

open class ParserFloatField(prototype: XdCustomFieldPrototype) : CategorizedCustomField(prototype) {

    override val customFieldType: CustomFieldType<*, *>
        get() = floatFieldType

    /**
     * A null stored value yields a FloatFieldValue with null value and null text. Otherwise the
     * text comes from Double.toString, so 2.5 gives "2.5".
     */
    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        val doubleValue = it as Double?
        return FloatFieldValue(doubleValue, doubleValue?.toString(), "")
    }

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return floatFieldType.floatTrees
    }

    /**
     * Any FloatFieldValue is accepted, whatever the context, activity or projects.
     */
    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return when (value) {
            is FloatFieldValue -> true
            else -> super.acceptsFieldValue(context, activity, projects, value)
        }
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return when (value) {
            is FloatFieldValue -> {
                val floatValue = (value.fieldValue as Number).toDouble()
                floatFieldType.filterIssues(XdIssue.all(), prototype, floatValue)
            }
            else -> super.filter(value, context, me)
        }
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        return when (value) {
            is FloatFieldValue -> {
                val floatValue = (value.fieldValue as Number).toDouble()
                // This is an exact Double comparison. An issue with no value compares against
                // null, so the result is false rather than null.
                floatValue == floatFieldType.getValue(issue, prototype)
            }
            else -> super.matchesIssue(issue, value, context, me)
        }
    }

    /**
     * Gives null when either bound is neither a float value nor an open bound.
     */
    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val range = getRange(leftBound, rightBound)
        return range?.let {
            floatFieldType.rangeFilterIssues(XdIssue.all(), prototype, it.first, it.second)
        }
    }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        val range = getRange(leftBound, rightBound)
        return range?.let {
            val value = floatFieldType.getValue(issue, prototype)
            // Both ends are inclusive, so the range 1.0..3.0 matches 3.0. An issue with no value
            // gives null, not false.
            if (value != null) (it.first <= value && value <= it.second) else null
        }
    }

    // An open bound is replaced by the most extreme double value on its side.
    private fun getRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>): Pair<Double, Double>? {
        // Only float values and open bounds are allowed. Any other bound makes both range methods
        // return null.
        if ((leftBound !is FloatFieldValue && leftBound !is OpenRangeFieldValue) ||
                (rightBound !is FloatFieldValue && rightBound !is OpenRangeFieldValue)) {
            return null
        }
        // -Double.MAX_VALUE is the most negative finite double. Double.MIN_VALUE would be the
        // smallest positive one and would leave out negative values.
        var left = (leftBound as? FloatFieldValue)?.fieldValue ?: -Double.MAX_VALUE
        var right = (rightBound as? FloatFieldValue)?.fieldValue ?: Double.MAX_VALUE
        // Swapping lets reversed bounds work: 5..2 becomes (2.0, 5.0).
        if (left > right) {
            val buff = left
            left = right
            right = buff
        }
        return Pair(left, right)
    }

    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        // Sorting is done by the stored property named by the prototype's id, not by comparing
        // values in memory.
        return issues.query(SortByProperty(null, prototype.id, asc))
    }

    override fun getFieldValuesComparator(): Comparator<IFieldValue<*>> {
        return SimpleIssueFieldValueComparator
    }

    /**
     * Allows open bounds in ranges, which getRange turns into the extreme double values.
     */
    override fun acceptsOpenRange(): Boolean {
        return true
    }
}
