package jetbrains.youtrack.license

import java.text.SimpleDateFormat
import java.util.Calendar

import jetbrains.charisma.date.DateTimeFormatters

import org.springframework.beans.factory.annotation.Autowired

/**
 * Turns a release date in dd-MM-yyyy form into a Calendar once, at construction. It exposes the
 * date as a copy or as epoch milliseconds.
 */
class ReleaseDateManager(private val releaseDatePresentation: String) {
    @Autowired
    lateinit var dateTimeFormatters: DateTimeFormatters
    private var releaseDateCalendar: Calendar? = null

    init {
        val instance = Calendar.getInstance()
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day rolls over into the
            // next month rather than failing.
            instance.setTime(SimpleDateFormat("dd-MM-yyyy").parse(releaseDatePresentation))
        } catch (e: Throwable) {
            // For the unreplaced build placeholder, the calendar keeps the current time from
            // Calendar.getInstance. Any other unparseable text stops construction.
            if (releaseDatePresentation != PLACEHOLDER) {
                throw RuntimeException("Cannot parse release date: $releaseDatePresentation")
            }
        }
        releaseDateCalendar = instance
    }

    /**
     * Returns a clone, so callers can change their copy without moving the stored release date.
     */
    val releaseDateAsCaledar: Calendar
        get() = releaseDateCalendar!!.clone() as Calendar

    val releaseDate: Long
        get() = releaseDateCalendar!!.timeInMillis

    companion object {
        private const val PLACEHOLDER = "@build.time@"
    }
}
