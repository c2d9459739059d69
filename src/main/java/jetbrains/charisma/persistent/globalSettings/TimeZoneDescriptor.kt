/*
 * Wraps a time zone id as a REST entity. It derives a display name, the current UTC offset and DST
 * history from suitableTimezones on every access.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.date.suitableTimezones
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal
import org.joda.time.DateTimeZone

@RestPublic
open class TimeZoneDescriptor(private val tzId: String = "") : Entity() {

    /**
     * The id defaults to an empty string, and toTimeZone reports such an id as null.
     */
    override val id: String get() = tzId
    open val presentation: String
        get() = suitableTimezones.getHumanReadablePresentation(id)

    /**
     * getOffset returns milliseconds, so dividing by 60000 gives minutes: 3600000 becomes 60. The
     * value depends on the current instant and changes across DST.
     */
    open val offset: Int
        get() = suitableTimezones.getTimezone(tzId).getOffset(System.currentTimeMillis()) / 60000

    @RestInternal
    open val dstHistory: DstHistory
        get() = DstHistory(tzId)

    /**
     * An id rejected with IllegalArgumentException gives null here, while presentation and offset
     * do not catch that exception.
     */
    fun toTimeZone(): DateTimeZone? {
        val timezone: DateTimeZone
        try {
            timezone = suitableTimezones.getTimezone(id)
        } catch (ex: IllegalArgumentException) {
            return null
        }
        return timezone
    }

    /**
     * Access to every descriptor is granted unconditionally.
     */
    override fun canAccess() = true
}
