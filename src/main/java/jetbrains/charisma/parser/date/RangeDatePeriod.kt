/*
 * Describes a nameless period between two millisecond bounds, with equality and hashing based only
 * on those bounds.
 */
package jetbrains.charisma.parser.date

import java.util.TimeZone

import org.joda.time.DateTime

/**
 * [DatePeriod] for range of dates, which doesn't have and own name.
 */
open class RangeDatePeriod(override val from: Long, override val to: Long) : AbstractDatePeriod() {
    override val description: String? = null

    /**
     * Builds the smallest range covering both periods, including any gap between them; e.g. 10..20
     * and 40..50 give 10..50.
     */
    constructor(a: DatePeriod, b: DatePeriod) : this(
        minOf(a.from, b.from),
        maxOf(a.to, b.to)
    )

    override fun getName(zone: TimeZone): String? = null

    /**
     * Recomputed on each read, so it follows the current user's time zone.
     */
    override val referenceDate: DateTime
        get() = DateTime(from, currentTimeZone)

    override fun hashCode(): Int {
        return from.hashCode() xor to.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is RangeDatePeriod) {
            return false
        }
        return from == other.from && to == other.to
    }
}
