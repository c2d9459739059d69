/*
 * Each constant holds a signature lifetime in milliseconds. It turns now plus that lifetime, in
 * UTC, into a rounded-down expiry timestamp: midnight for most constants, a 20-minute boundary for
 * DRAFT.
 */
package jetbrains.youtrack.security

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

public enum class SignatureDuration(public val duration: Long) {
    WEB(TimeUnit.DAYS.toMillis(3)),
    NOTIFICATIONS(TimeUnit.DAYS.toMillis(14)),
    WORKFLOW(TimeUnit.DAYS.toMillis(14)),
    UNSUBSCRIBE(TimeUnit.DAYS.toMillis(30)),
    DRAFT(TimeUnit.MINUTES.toMillis(30)) {
        override fun getTimeStamp(): Long {
            // Example: if now plus 30 minutes is 14:47:31 UTC, the result is 14:40:00.000.
            return stamp.withTime(stamp.hourOfDay, stamp.minuteOfHour - stamp.minuteOfHour%20, 0, 0).millis
        }
    };

    protected val stamp: DateTime
        get() {
            return DateTime(System.currentTimeMillis() + duration, DateTimeZone.UTC)
        }

    open fun getTimeStamp(): Long {
        return stamp.withTime(0, 0, 0, 0).millis
    }
}
