/*
 * Adapts a date custom field to the query parser. It offers five prefix trees (empty value, open
 * range, date-time, period and relative date) and turns DatePeriod values into range queries over
 * the issue property named by the prototype id. Values that dateFieldService recognises as periods
 * are handled here, and all others fall back to CategorizedCustomField. Query filters, explicit
 * ranges and used-value lookups all go through the private filter(DatePeriod), so querying and
 * sorting use the same property key. Writing a period stores only its reference date in
 * milliseconds.
 */
package jetbrains.charisma.customfields.simple.date

import java.util.Comparator

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.datePeriodTreeKey
import jetbrains.charisma.customfields.parser.dateTimeTreeKey
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.parser.relativeDateTreeKey
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.dateFieldType
import jetbrains.charisma.parser.dateFieldService
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.exodus.query.PropertyRange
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

open class ParserDateField(prototype: XdCustomFieldPrototype) : CategorizedCustomField(prototype) {

    /**
     * The list is built once per instance, and getTreeKeys returns it in this order.
     */
    private val dateTrees = listOf(emptyCustomFieldTreeKey, openRangeTreeKey, dateTimeTreeKey, datePeriodTreeKey, relativeDateTreeKey)

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return dateTrees
    }

    override val customFieldType: CustomFieldType<*, *>
        get() = dateFieldType

    override fun isAggregateable(): Boolean {
        return true
    }

    override fun supportVisualFiltering(): Boolean {
        return true
    }

    override fun findKeyWord(value: Any?, grouping: DateGrouping?): IFieldValue<*> {
        // The !! throws when grouping is null, and a value that is not a Long reaches period as
        // null.
        return grouping!!.period(value as? Long)
    }

    override fun acceptsFieldValue(context: IContext,
                                   activity: IContext.Activity,
                                   projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // Period values are accepted outright, without the superclass's per-project checks.
        return if (dateFieldService.isDatePeriodFieldValue(value)) true else super.acceptsFieldValue(context, activity, projects, value)
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return if (dateFieldService.isDatePeriodFieldValue(value)) {
            val period = value.fieldValue as DatePeriod
            this.filter(period)
        } else super.filter(value, context, me)
    }

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (value != null && dateFieldService.isDatePeriodFieldValue(value)) {
            val period = value.fieldValue as DatePeriod
            // The prototype cast throws ClassCastException if the prototype is not an
            // XdAbstractCustomFieldPrototype.
            return period.matches(dateFieldType.getValue(issue, prototype as XdAbstractCustomFieldPrototype))
        }
        return super.matchesIssue(issue, value, context, me)
    }

    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        // When no period can be built from the two bounds, the result is null rather than an
        // unfiltered query.
        val period = dateFieldService.createRangeDatePeriod(leftBound, rightBound)
        return if (period != null) filter(period) else null
    }

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>,
                                   context: IContext, me: XdUser): Boolean? {
        val period = dateFieldService.createRangeDatePeriod(leftBound, rightBound)
        if (period != null) {
            val value = dateFieldType.getValue(issue, prototype as XdAbstractCustomFieldPrototype)
            // An issue with no value in this field, or bounds that form no period, yields null
            // instead of false.
            if (value != null) {
                return period.matches(value)
            }
        }
        return null
    }

    override fun getFieldValuesComparator(): Comparator<IFieldValue<*>> {
        return dateFieldService.getDateRangeComparator()
    }

    override fun acceptsOpenRange(): Boolean {
        return true
    }

    private fun getPrototypeId(): String {
        return prototype.id
    }

    /**
     * This sorts by the same property name that filter queries, the prototype id.
     */
    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        val propertyName = getPrototypeId()
        return issues.query(SortByProperty(null, propertyName, asc))
    }

    /**
     * Date fields sort descending unless asked otherwise.
     */
    override fun isDefaultAscSorting(): Boolean {
        return false
    }

    private fun filter(period: DatePeriod): XdQuery<XdIssue> {
        val to = period.to
        val from = period.from
        // The query selects issues whose property lies between the period's from and to bounds.
        return XdIssue.query(PropertyRange(getPrototypeId(), from, to))
    }

    override fun getUsedValues(issues: XdQuery<XdIssue>,
                               project: XdProject?,
                               me: XdUser,
                               useMeValue: Boolean): Iterable<IFieldValue<*>>? {
        // Each period the service finds is paired with its issue query; the !! throws if the
        // service passes a null period.
        return dateFieldService.findDatePeriodFieldValues(issues) { datePeriod, _ -> filter(datePeriod!!) }
    }

    override fun setIssueValue(issue: XdIssue,
                               value: IFieldValue<*>?,
                               context: IContext,
                               me: XdUser): Boolean {
        // Empty values go to the superclass, and only DatePeriod values are written here.
        if (value is EmptyCustomFieldValue) {
            return super.setIssueValue(issue, value, context, me)
        }

        // A null value or a non-period value returns false and leaves the issue unchanged.
        val fieldValue = value?.fieldValue as? DatePeriod ?: return false
        // Only the reference date is persisted, so the period's from and to bounds are not kept on
        // the issue.
        prototype.setValues(issue, listOf(fieldValue.referenceDate.millis))
        return true
    }
}
