/*
 * Links a string custom field to the search query parser. It turns StringFieldValue tokens into
 * issue queries and per-issue checks, and hands every other kind of value to the superclass.
 * getWildcardedValue picks a prefix search or an exact search. getRange orders two bounds
 * case-insensitively, and both the database query and the in-memory range check use that order.
 * All queries go through the shared stringFieldType service, which also supplies the parser trees
 * for this field.
 */
package jetbrains.charisma.customfields.simple.string

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.stringFieldType
import jetbrains.exodus.query.SortByProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.charisma.customfields.plugin.CustomFieldType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

class ParserStringField(field: XdCustomFieldPrototype) : CategorizedCustomField(field) {

    override val customFieldType: CustomFieldType<*, *>
        get() = stringFieldType

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> {
        // A null keyword becomes an empty-string value with an empty description.
        return StringFieldValue(it as String? ?: "", "")
    }

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return stringFieldType.stringTrees
    }

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // A StringFieldValue is accepted regardless of projects or activity.
        return if (value is StringFieldValue) true else super.acceptsFieldValue(context, activity, projects, value)
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (value is StringFieldValue) {
            val stringValue = value.fieldValue
            val wildcardedValue = getWildcardedValue(stringValue)
            // For "abc*" the prefix is "abc" and a starts-with query is used. A bare "*" leaves an
            // empty prefix and falls through to an exact match on "*".
            if (wildcardedValue != null && wildcardedValue.isNotEmpty()) {
                return stringFieldType.filterIssuesStartWith(XdIssue.all(), prototype, wildcardedValue)
            } else {
                return stringFieldType.filterIssues(XdIssue.all(), prototype, stringValue)
            }
        }
        return super.filter(value, context, me)
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (value is StringFieldValue) {
            val stringValue = value.fieldValue
            val wildcardedValue = getWildcardedValue(stringValue)
            var issueValue: String? = stringFieldType.getValue(issue, prototype)
            if (wildcardedValue != null && wildcardedValue.isNotEmpty()) {
                // The in-memory prefix check is case-sensitive, and an issue with no value never
                // matches it.
                return issueValue != null && issueValue.startsWith(wildcardedValue, ignoreCase = false)
            } else {
                return issueValue == stringValue
            }
        }
        return super.matchesIssue(issue, value, context, me)
    }

    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        // The range is null when either bound is not a StringFieldValue, and then no query is
        // built.
        val range = getRange(leftBound, rightBound)
        return range?.let { stringFieldType.rangeFilterIssues(XdIssue.all(), prototype, it.first, it.second) }
    }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? {
        val range = getRange(leftBound, rightBound)
        if (range != null) {
            val value = stringFieldType.getValue(issue, prototype)
            // A missing or empty issue value, or bounds that are not strings, yield null rather
            // than false.
            if (value != null && !value.isEmpty()) {
                // An empty bound leaves that side open. Comparison ignores case, so the range
                // "b".."d" matches "C".
                val matchesLeft = range.first.isEmpty() || range.first.compareTo(value, ignoreCase = true) <= 0
                val matchesRight = range.second.isEmpty() || range.second.compareTo(value, ignoreCase = true) >= 0
                return matchesLeft && matchesRight
            }
        }
        return null
    }

    override fun isDefaultAscSorting() = false

    // A single trailing '*' turns the value into a prefix to match.
    private fun getWildcardedValue(value: String?): String? {
        if (value != null) {
            // The first '*' must also be the last character, so only a single trailing star
            // counts. For "a*b*", indexOf gives 1 and not 3, so the result is null.
            if (!value.isEmpty() && value.indexOf('*') == value.length - 1) {
                return value.substring(0, value.length - 1)
            }
        }
        return null
    }

    private fun getRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>): Pair<String, String>? {
        if (leftBound is StringFieldValue && rightBound is StringFieldValue) {
            var left = leftBound.fieldValue
            var right = rightBound.fieldValue
            // Bounds given as ("z", "a") are swapped to ("a", "z"), so later checks can assume
            // left ≤ right, ignoring case.
            if (left.compareTo(right, ignoreCase = true) > 0) {
                val buff = right
                right = left
                left = buff
            }
            return Pair(left, right);
        }
        return null
    }

    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        // Sorts by the property keyed by the prototype id.
        return issues.query(SortByProperty(null, prototype.id, asc))
    }
}
