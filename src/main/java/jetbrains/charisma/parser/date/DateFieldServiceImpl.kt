/*
 * Turns dates into the period values that the query parser uses to group, compare and match
 * issues. DatePeriodValue wraps any DatePeriod as a field value. Groupings build a
 * WrittenDatePeriod for the day, week, month or year that holds a date. The future grouping first
 * tries the coming named periods and falls back to the day grouping. Ranges join the start of one
 * value to the end of another. Every grouping takes its time zone from the currentTimeZone of a
 * TODAY NamedDatePeriod.
 */
package jetbrains.charisma.parser.date

import java.util.Comparator
import jetbrains.charisma.customfields.simple.date.DatePeriodFieldValue
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.keyword.PredefinedDateField
import jetbrains.charisma.persistent.XdNamedRange
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.XdDateGroupingOption
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import org.joda.time.DateTime
import org.springframework.stereotype.Component

/**
 * A date period as a value of date fields.
 */
class DatePeriodValue(period: DatePeriod) : DatePeriodFieldValue<DatePeriod>(period)

@Component("dateFieldService")
class DateFieldServiceImpl : DateFieldService {

    override fun getLocalizedFormatPresentation(format: String): String = localizer.localizedMsg("DateFormatPresentations.$format")

    /**
     * Groups dates by the day, week, month or year the option names, by the day when it names
     * none of them.
     */
    override fun createGrouping(option: XdDateGroupingOption?): DateGrouping = object : DateGrouping {
        override fun period(date: Long?): IFieldValue<*> {
            // A null date is read as epoch millisecond 0. The day starts at midnight in the zone
            // the named period reports as current, so the same instant can land on different days
            // in different zones.
            val day = DateTime(date ?: 0L, NamedDatePeriod(NamedDatePeriod.Kind.TODAY).currentTimeZone).withTimeAtStartOfDay()
            // Take an option named WEEK and Thursday 2020-01-16: withDayOfWeek(1) gives Monday
            // 2020-01-13, the period ends at Monday 2020-01-20, and it is named by week-year and
            // week as "2020-W03". A null option, or any name not listed, falls to the single day.
            val period = when (option?.name) {
                "WEEK" -> day.withDayOfWeek(1).let { WrittenDatePeriod(it.toString("xxxx-'W'ww"), it, it.plusWeeks(1)) }
                "MONTH" -> day.withDayOfMonth(1).let { WrittenDatePeriod(it.toString("yyyy-MM"), it, it.plusMonths(1)) }
                "YEAR" -> day.withDayOfYear(1).let { WrittenDatePeriod(it.toString("yyyy"), it, it.plusYears(1)) }
                else -> WrittenDatePeriod(day.toString("yyyy-MM-dd"), day, day.plusDays(1))
            }
            return DatePeriodValue(period)
        }
    }

    /**
     * Groups coming dates by the nearest named period they fall in, e.g. "Tomorrow".
     */
    override fun createFutureDateGrouping(): DateGrouping = object : DateGrouping {
        // firstOrNull takes the first match, so order decides the result: a date today gives Today
        // rather than This week. Only these six forward-looking kinds are tried.
        private val kinds = listOf(NamedDatePeriod.Kind.TODAY, NamedDatePeriod.Kind.TOMORROW, NamedDatePeriod.Kind.THIS_WEEK,
                NamedDatePeriod.Kind.NEXT_WEEK, NamedDatePeriod.Kind.THIS_MONTH, NamedDatePeriod.Kind.NEXT_MONTH)

        // A date that none of the six periods holds, such as one in the past or after next month,
        // gets the plain day grouping. NamedDatePeriods are built anew on each call.
        override fun period(date: Long?): IFieldValue<*> =
                kinds.map { NamedDatePeriod(it) }.firstOrNull { it.matches(date) }?.let { DatePeriodValue(it) }
                        ?: createGrouping(null).period(date)
    }

    /**
     * Only a PredefinedDateField is read. Any other field, or an issue with no dates, gives null;
     * of several dates the first is taken.
     */
    override fun getValue(issue: XdIssue, field: IField): Long? =
            (field as? PredefinedDateField)?.datesOf(issue)?.firstOrNull()

    /**
     * Values are ordered by period start. Values that are not DatePeriods have a null key and sort
     * first.
     */
    override fun getDateRangeComparator(): Comparator<IFieldValue<*>> =
            compareBy(nullsFirst()) { (it.fieldValue as? DatePeriod)?.from }

    override fun isDatePeriodFieldValue(value: IFieldValue<*>): Boolean = value.fieldValue is DatePeriod

    /**
     * From the start of the left period to the end of the right one; "*" leaves a side open.
     */
    override fun createRangeDatePeriod(left: IFieldValue<*>, right: IFieldValue<*>): DatePeriod? {
        // An open side takes the widest Long. A side that is neither open nor a DatePeriod makes
        // the whole range null.
        val from = if (left is OpenRangeFieldValue) Long.MIN_VALUE else (left.fieldValue as? DatePeriod)?.from ?: return null
        val to = if (right is OpenRangeFieldValue) Long.MAX_VALUE else (right.fieldValue as? DatePeriod)?.to ?: return null
        // Left 2020-01 and right 2020-03 give the start of January through the last millisecond of
        // March. With the sides swapped, from would come after to, so the result is null.
        return if (from <= to) RangeDatePeriod(from, to) else null
    }

    override fun createDatePeriodFieldValue(period: DatePeriod): IFieldValue<*> = DatePeriodValue(period)

    /**
     * A null range, or a name that matches no Kind, gives null.
     */
    override fun findDatePeriod(range: XdNamedRange?): DatePeriod? =
            NamedDatePeriod.Kind.values().firstOrNull { it.name == range?.name }?.let { NamedDatePeriod(it) }

    /**
     * The named periods some of the issues fall in.
     */
    override fun findDatePeriodFieldValues(issues: XdQuery<XdIssue>, filterBy: Function2<DatePeriod?, XdQuery<XdIssue>, XdQuery<XdIssue>>): Iterable<IFieldValue<*>> =
            NamedDatePeriod.Kind.values().map { NamedDatePeriod(it) }
                    .filter { (filterBy(it, issues) intersect issues).isNotEmpty }
                    .map { DatePeriodValue(it) }
}
