/*
 * Holds one date format's patterns and builds from them the Joda formatters used for printing and
 * parsing. It also produces a localized label with a sample date.
 */
package jetbrains.charisma.date

import jetbrains.youtrack.core.l10n.localizer
import mu.KLogging
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder

open class FormatDescriptor(val localizationId: String,
                            val dateTimePattern: String,
                            val datePattern: String,
                            val dateNoYearPattern: String,
                            val monthPattern: String,
                            val dayPattern: String) {
    val dateFormatter: DateTimeFormatter
    val dateTimeFormatter: DateTimeFormatter

    init {
        // Both formatters print with one pattern but parse any of these. With dd/MM/yy, for
        // example, the date formatter also accepts 31/12 or 12/00.
        val dateParsers = listOf(datePattern, dateNoYearPattern, monthPattern).map { DateTimeFormat.forPattern(it).parser }
        dateFormatter = DateTimeFormatterBuilder().append(DateTimeFormat.forPattern(datePattern).printer, dateParsers.toTypedArray()).toFormatter()

        val dateTimeFormat = DateTimeFormat.forPattern(dateTimePattern)
        // The date-time formatter also accepts the full dateTimePattern and prints only with it.
        dateTimeFormatter = DateTimeFormatterBuilder().append(dateTimeFormat.printer, (dateParsers + dateTimeFormat.parser).toTypedArray()).toFormatter()
    }

    val presentation: String
        get() {
            // A missing localization is logged, and the raw id is shown instead.
            val localizedMsg: String = try {
                localizer.localizedMsg(localizationId)
            } catch (ex: RuntimeException) {
                logger.error("LocalizationID: $localizationId was not found. Please update localization file", ex)
                localizationId
            }

            // Appends the fixed sample, printed in localizer.locale; for yyyy-MM-dd HH:mm:ss this
            // gives (2000-12-31 23:59:59).
            return localizedMsg + " (" + TEST_DATE.toString(dateTimeFormatter.withLocale(localizer.locale)) + ")"
        }

    companion object : KLogging() {
        private val TEST_DATE = DateTime(2000, 12, 31, 23, 59, 59, 0, DateTimeZone.UTC)
    }
}
