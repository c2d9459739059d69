/*
 * Declares what the date filtering code needs from a date service: reading issue date values,
 * building groupings and comparators, and converting between date periods and field values. Only
 * signatures appear here, so behaviour comes from each implementation.
 */
package jetbrains.charisma.parser.date

import java.util.Comparator

import jetbrains.charisma.persistent.XdNamedRange
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.XdDateGroupingOption
import jetbrains.youtrack.core.persistent.issue.XdIssue


import kotlinx.dnq.query.XdQuery

interface DateFieldService {

    fun getLocalizedFormatPresentation(format: String): String

    fun createGrouping(option: XdDateGroupingOption?): DateGrouping

    fun createFutureDateGrouping(): DateGrouping

    fun getValue(issue: XdIssue, field: IField): Long?

    fun getDateRangeComparator(): Comparator<IFieldValue<*>>

    fun isDatePeriodFieldValue(value: IFieldValue<*>): Boolean

    /**
     * The result is nullable, so callers must handle the case where the two values yield no
     * period.
     */
    fun createRangeDatePeriod(left: IFieldValue<*>, right: IFieldValue<*>): DatePeriod?

    fun createDatePeriodFieldValue(period: DatePeriod): IFieldValue<*>

    fun findDatePeriod(range: XdNamedRange?): DatePeriod?

    fun findDatePeriodFieldValues(
        issues: XdQuery<XdIssue>,
        filterBy: Function2<DatePeriod?, XdQuery<XdIssue>, XdQuery<XdIssue>>
    ): Iterable<IFieldValue<*>>
}
