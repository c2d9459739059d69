/*
 * A Spring service that maps format ids to FormatDescriptor objects and hands out their Joda
 * formatters and patterns. Every lookup goes through getFormatDescriptorById, which checks the
 * fixed descriptors first, then a per-server-locale ISO-style descriptor built on demand, and
 * otherwise uses the default descriptor. Any id, even null or unknown, therefore yields a
 * descriptor.
 */
package jetbrains.charisma.date

import jetbrains.youtrack.core.l10n.localizer
import org.joda.time.format.DateTimeFormatter
import org.springframework.stereotype.Service
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

@Service("dateTimeFormatters")
class DateTimeFormatters {
    /**
     * Keyed by localizationId, so each entry's id is also its lookup key and feeds
     * getFormatterIds.
     */
    private val staticFormatters: Map<String, FormatDescriptor> = arrayOf(
        FormatDescriptor("youtrack.datefieldformat.short_dayfirst_with_time", "dd/MM/yy HH:mm", "dd/MM/yy", "dd/MM", "MM/yy", "dd"),
        FormatDescriptor("youtrack.datefieldfromat.short_monthfirst_with_time", "MM/dd/yy HH:mm", "MM/dd/yy", "MM/dd", "MM/yy", "dd"),
        FormatDescriptor("youtrack.datefieldformat.medium_with_24h", "d MMM yyyy HH:mm", "d MMM yyyy", "d MMM", "MMM yyyy", "d"),
        FormatDescriptor("youtrack.datefieldformat.medium_with_AM_PM", "d MMM yyyy hh:mm aaa", "d MMM yyyy", "d MMM", "MMM yyyy", "d"),
        FormatDescriptor("youtrack.datefieldformat.long_with_24h", "d MMMM yyyy HH:mm:ss", "d MMMM yyyy", "d MMMM", "MMMM yyyy", "d"),
        FormatDescriptor("youtrack.datefieldformat.long_with_AM_PM", "d MMMM yyyy hh:mm:ss aaa", "d MMMM yyyy", "d MMMM", "MMMM yyyy", "d"),
        FormatDescriptor("youtrack.datefieldformat.human_readable_format_with_time", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM-dd", "yyyy-MM", "dd")
    ).associateBy { it.localizationId }

    // one locale dependent descriptor per server locale
    private val localeDependentFormatDescriptors: ConcurrentHashMap<Locale, FormatDescriptor> = ConcurrentHashMap()

    val defaultFormatter: FormatDescriptor =
        FormatDescriptor("youtrack.datefieldfromat.default", "d MMM yyyy HH:mm", "d MMM yyyy", "d MMM", "MMM yyyy", "d")

    /**
     * Built once per server locale and cached. The localized separator is wrapped in single quotes
     * so the pattern treats it as literal text: a separator of T gives yyyy-MM-dd'T'HH:mm:ss.
     */
    private val localeDependentFormatDescriptor: FormatDescriptor
        get() = localeDependentFormatDescriptors.computeIfAbsent(localizer.serverLocale) {
            FormatDescriptor(LOCALE_DEPENDENT_FORMATTER_ID,
                    "yyyy-MM-dd'" + localizer.localizedMsgInServerLocale("DateFormatPresentations.date_time_separator") + "'HH:mm:ss",
                    "yyyy-MM-dd",
                    "MM-dd",
                    "yyyy-MM",
                    "dd")
        }

    fun getFormatterForName(name: String?): DateTimeFormatter = getFormatDescriptorById(name).dateTimeFormatter

    fun getDateFormatterForName(name: String?): DateTimeFormatter = getFormatDescriptorById(name).dateFormatter

    /**
     * A null or unknown id misses the map and does not equal the locale-dependent id, so it falls
     * back to defaultFormatter. For example, "foo" yields the pattern d MMM yyyy HH:mm.
     */
    fun getFormatDescriptorById(localizationId: String?): FormatDescriptor =
            staticFormatters[localizationId] ?: if (localizationId == LOCALE_DEPENDENT_FORMATTER_ID) localeDependentFormatDescriptor else defaultFormatter

    fun getPatternForName(name: String?): String = getFormatDescriptorById(name).dateTimePattern

    fun getDatePatternForName(name: String?): String = getFormatDescriptorById(name).datePattern

    /**
     * Returns false when the id falls back to the default descriptor, because the default's own
     * dateFormatter is then compared with itself.
     */
    fun hasDateFormatter(formatterId: String): Boolean = getDateFormatterForName(formatterId) != defaultFormatter.dateFormatter

    /**
     * Lists the fixed ids followed by the locale-dependent id, which is not in the map.
     */
    fun getFormatterIds(): Sequence<String> = sequenceOf(*staticFormatters.keys.toTypedArray(), LOCALE_DEPENDENT_FORMATTER_ID)

    companion object {
        const val LOCALE_DEPENDENT_FORMATTER_ID = "youtrack.datefieldformat.iso_format_with_time"
    }
}
