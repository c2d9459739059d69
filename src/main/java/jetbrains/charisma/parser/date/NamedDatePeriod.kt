/*
 * Defines the two DatePeriod kinds built from calendar days. NamedDatePeriod works out its bounds
 * from the current time each time from, to or referenceDate is read. WrittenDatePeriod holds fixed
 * start and end instants. Both keep the end exclusive and report to as the last millisecond before
 * it. Named periods are equal by kind; written ones are equal by their bounds.
 */
package jetbrains.charisma.parser.date

import java.util.TimeZone
import jetbrains.youtrack.core.l10n.localizer
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants

/**
 * A period named relative to the current day in the user's time zone, e.g. "This week"; its
 * bounds follow the day the query runs.
 */
class NamedDatePeriod(val kind: Kind) : AbstractDatePeriod() {

    /**
     * The named ranges of [jetbrains.charisma.persistent.XdNamedRange].
     */
    enum class Kind {
        TODAY, TOMORROW, YESTERDAY, LAST_WORKING_DAY,
        THIS_WEEK, LAST_WEEK, NEXT_WEEK,
        THIS_MONTH, LAST_MONTH, NEXT_MONTH,
        THIS_YEAR, LAST_YEAR, NEXT_YEAR
    }

    private val bounds: Pair<DateTime, DateTime>
        get() {
            // Recomputed on every access from today's midnight in currentTimeZone, so from and to
            // are each worked out at the time of their own read.
            val today = DateTime.now(currentTimeZone).withTimeAtStartOfDay()
            // Weeks start on Monday: Sunday 2020-01-19 gives Monday 2020-01-13.
            val week = today.withDayOfWeek(DateTimeConstants.MONDAY)
            val month = today.withDayOfMonth(1)
            val year = today.withDayOfYear(1)
            return when (kind) {
                Kind.TODAY -> today to today.plusDays(1)
                Kind.TOMORROW -> today.plusDays(1) to today.plusDays(2)
                Kind.YESTERDAY -> today.minusDays(1) to today
                // Skips back over Saturday and Sunday only; on a Monday it gives the previous
                // Friday.
                Kind.LAST_WORKING_DAY -> lastWorkingDay(today).let { it to it.plusDays(1) }
                Kind.THIS_WEEK -> week to week.plusWeeks(1)
                Kind.LAST_WEEK -> week.minusWeeks(1) to week
                Kind.NEXT_WEEK -> week.plusWeeks(1) to week.plusWeeks(2)
                Kind.THIS_MONTH -> month to month.plusMonths(1)
                Kind.LAST_MONTH -> month.minusMonths(1) to month
                Kind.NEXT_MONTH -> month.plusMonths(1) to month.plusMonths(2)
                Kind.THIS_YEAR -> year to year.plusYears(1)
                Kind.LAST_YEAR -> year.minusYears(1) to year
                Kind.NEXT_YEAR -> year.plusYears(1) to year.plusYears(2)
            }
        }

    private fun lastWorkingDay(today: DateTime): DateTime {
        var day = today.minusDays(1)
        // Starts from yesterday, so today is never the result. At most two more steps back are
        // needed.
        while (day.dayOfWeek == DateTimeConstants.SATURDAY || day.dayOfWeek == DateTimeConstants.SUNDAY) {
            day = day.minusDays(1)
        }
        return day
    }

    override val from: Long get() = bounds.first.millis

    /**
     * The end bound is exclusive, so TODAY ends at 23:59:59.999.
     */
    override val to: Long get() = bounds.second.millis - 1

    override val referenceDate: DateTime get() = bounds.first

    override val description: String? get() = null

    /**
     * The zone is ignored; the name depends only on the current locale.
     */
    override fun getName(zone: TimeZone): String = nameInLocale()

    /**
     * Looks up the message key DatePeriod.<KIND>. DateTreesCreator passes explicit locales so that
     * names in other locales are indexed too.
     */
    fun nameInLocale(locale: java.util.Locale = localizer.locale): String = localizer.getMsgInLocale("DatePeriod.${kind.name}", locale)

    /**
     * Kind alone decides equality, so two TODAY instances built on different days are equal.
     */
    override fun equals(other: Any?): Boolean = other is NamedDatePeriod && other.kind == kind

    override fun hashCode(): Int = kind.hashCode()
}

/**
 * A day or month written as a date, e.g. "2020-01-31" or "2020-01", in the user's time zone.
 */
class WrittenDatePeriod(private val text: String, private val start: DateTime, private val end: DateTime) : AbstractDatePeriod() {
    override val from: Long get() = start.millis

    override val to: Long get() = end.millis - 1

    override val referenceDate: DateTime get() = start

    override val description: String? get() = null

    override fun getName(zone: TimeZone): String = text

    /**
     * The text is not compared: "2020-1" and "2020-01" have the same bounds, so they are equal.
     */
    override fun equals(other: Any?): Boolean = other is WrittenDatePeriod && other.from == from && other.to == to

    override fun hashCode(): Int = from.hashCode() xor to.hashCode()
}
