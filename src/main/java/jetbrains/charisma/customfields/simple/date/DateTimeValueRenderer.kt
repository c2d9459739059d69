/*
 * Renderer for date-and-time values whose formats are resolved by name through the injected
 * DateTimeFormatters. It adds a parser that turns user text into epoch milliseconds.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.simple.common.ValueParseException
import jetbrains.charisma.date.DateTimeFormatters
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.LocalizationObject

import org.joda.time.DateTime

open class DateTimeValueRenderer(nullValueText: String, private val formatters: DateTimeFormatters) : AbstractDateValueRenderer(nullValueText) {

    override fun getFormatterForName(formatName: String?) = formatters.getFormatterForName(formatName)

    /**
     * Parses with the user's formatter, and the current year fills in a missing year. If that
     * throws, the parse is retried in the default locale, for example for month names written in
     * it. If both attempts fail, a ValueParseException carries the pattern of the user's format.
     */
    fun parseValue(value: String): Long {
        val year = DateTime.now().year
        try {
            return userFormatter.withDefaultYear(year).parseMillis(value)
        } catch (e: IllegalArgumentException) {
            try {
                return userFormatter.withDefaultYear(year).withLocale(ILocalizer.DEFAULT_LOCALE).parseMillis(value)
            } catch (e: IllegalArgumentException) {
                throw ValueParseException(LocalizationObject(Localization.wrongFormat), formatters.getPatternForName(getUserFormatName()))
            }
        }
    }
}
