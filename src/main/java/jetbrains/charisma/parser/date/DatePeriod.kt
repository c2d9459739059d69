package jetbrains.charisma.parser.date

import java.util.TimeZone

import org.joda.time.DateTime

/**
 * Date period which has start and end dates and could return it`s name and description.
 */
interface DatePeriod {
    fun getName(zone: TimeZone): String?
    val description: String?

    val from: Long
    val to: Long

    val referenceDate: DateTime
    /**
     * Implementations in AbstractDatePeriod treat from and to as inclusive bounds in epoch
     * milliseconds.
     */
    fun matches(date: Long?): Boolean
}
