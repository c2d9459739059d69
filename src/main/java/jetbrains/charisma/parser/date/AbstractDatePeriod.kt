package jetbrains.charisma.parser.date

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.security.loggedInUserOrNull
import org.joda.time.DateTimeZone

/**
 * Base implementation of [DatePeriod].
 */
abstract class AbstractDatePeriod : DatePeriod {
    /**
     * A null date never matches; otherwise both bounds are inclusive, so a date equal to from or
     * to matches.
     */
    override fun matches(date: Long?): Boolean {
        if (date == null) {
            return false
        }
        return from <= date && date <= to
    }

    // Time zone of the logged in user, or the application default when nobody is logged in
    val currentTimeZone: DateTimeZone
        get() = if (loggedInUserOrNull != null) {
            userProfileService.getGeneralUserProfile(xdLoggedInUser).timeZone
        } else {
            xdApplicationMetaData.timezone
        }
}
