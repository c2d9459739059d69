/*
 * Builds a time zone's offset history as three parallel lists of abbreviation, offset in minutes
 * and end time. The history is computed once, when the object is created, by walking transitions
 * backwards from the current time and then reversing them into chronological order.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.date.suitableTimezones
import jetbrains.gap.resource.Entity

import org.joda.time.DateTimeZone

class DstHistory(private val tzId: String = "") : Entity() {

    override val id: String get() = tzId

    val abbrs: List<String>
        get() = zones.map { it.abbr }

    val untils: List<Long?>
        get() = zones.map { it.until }

    val offsets: List<Int>
        get() = zones.map { it.offset }


    private data class Zone(val abbr: String, val offset: Int, val until: Long?)

    /**
     * Evaluated eagerly in the constructor, so the lists reflect the clock at creation time.
     */
    private val zones: List<Zone> = getAllTransitions(System.currentTimeMillis())

    /**
     * Reads the name and offset one millisecond before the timestamp, which describes the period
     * ending there. For example, 3600000 ms becomes an offset of 60. Here until is null when the
     * timestamp is not before now.
     */
    private fun toZone(timeZone: DateTimeZone, timestamp: Long, now: Long): Zone {
        val abbr = timeZone.getNameKey(timestamp - 1) ?: timeZone.id
        val offset = (timeZone.getOffset(timestamp - 1) / AN_MINUTE_MILLIS).toInt()
        val until = if (timestamp < now) timestamp else null
        return Zone(abbr, offset, until)
    }

    /**
     * Each step samples at next + 1. The first sample, now + 1, is the only one not before now, so
     * only the current period gets a null until.
     */
    private fun getAllTransitions(now: Long): List<Zone> {
        val dtz: DateTimeZone = suitableTimezones.getTimezone(tzId)
        val result = mutableListOf<Zone>()
        var next = now
        var prev = dtz.previousTransition(now)
        // Stops once previousTransition no longer moves back, which happens when there is no
        // earlier transition.
        while (next > prev) {
            result.add(toZone(dtz, next + 1, now))
            next = prev
            prev = dtz.previousTransition(prev)
        }
        // Adds the earliest period, which the loop exits without recording.
        result.add(toZone(dtz, next + 1, now))
        // Restores chronological order, so the entry with the null until comes last.
        result.reverse()
        return result
    }

    @Suppress("unused")
    private fun getTransitionsFrom(startingFrom: Long, now: Long): List<Zone> {
        val dtz: DateTimeZone = suitableTimezones.getTimezone(tzId)
        val result = mutableListOf<Zone>()

        var next = dtz.nextTransition(startingFrom)
        var prev = startingFrom
        while (next <= (now - 1) && (prev + 1) <= next) {
            result.add(toZone(dtz, next, now))
            prev = next
            next = dtz.nextTransition(next)
        }
        result.add(toZone(dtz, now, now))
        return result
    }

    @Suppress("unused")
    override fun canAccess(): Boolean = true

    companion object {
        private const val AN_MINUTE_MILLIS = 60 * 1000L
        @Suppress("unused")
        private const val YOUTRACK_EPOCH_START = 946684800000L // Jan 1 2000
    }
}
