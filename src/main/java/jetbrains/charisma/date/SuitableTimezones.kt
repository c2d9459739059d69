package jetbrains.charisma.date

import org.joda.time.DateTimeZone
import org.springframework.stereotype.Service

/**
 * The time zones users choose from: UTC and the zones of regions, like "Europe/Berlin".
 */
@Service("suitableTimezones")
class SuitableTimezones {
    val timezones: List<DateTimeZone> by lazy {
        DateTimeZone.getAvailableIDs().filter { isSuitable(it) && DateTimeZone.forID(it).id == it }.sorted().map { DateTimeZone.forID(it) }
    }

    private val ids: Set<String> by lazy { timezones.map { it.id }.toSet() }

    /** The zone of the id; IllegalArgumentException for an id that is no suitable zone. */
    fun getTimezone(id: String): DateTimeZone {
        if (id !in ids) throw IllegalArgumentException("Unsupported time zone: $id")
        return DateTimeZone.forID(id)
    }

    /** The zone of this machine where it is suitable, else UTC. */
    fun getDefault(): DateTimeZone = DateTimeZone.getDefault().takeIf { it.id in ids } ?: DateTimeZone.UTC

    /** The id with the current offset from UTC, like "Europe/Berlin (UTC+01:00)". */
    fun getHumanReadablePresentation(id: String): String {
        val offsetMinutes = getTimezone(id).getOffset(System.currentTimeMillis()) / 60000
        val sign = if (offsetMinutes < 0) "-" else "+"
        val abs = Math.abs(offsetMinutes)
        return "${id.replace('_', ' ')} (UTC$sign${"%02d:%02d".format(abs / 60, abs % 60)})"
    }

    private fun isSuitable(id: String): Boolean =
            id == "UTC" || (id.contains('/') && REGIONS.any { id.startsWith("$it/") })

    companion object {
        private val REGIONS = listOf("Africa", "America", "Antarctica", "Asia", "Atlantic", "Australia", "Europe", "Indian", "Pacific")
    }
}
