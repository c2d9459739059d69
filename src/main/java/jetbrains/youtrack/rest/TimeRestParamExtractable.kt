/*
 * Parses timestamp, interval, ordering and date query parameters from a servlet request, turning
 * malformed values into bad-request errors. The helpers are extensions on a nullable request, so a
 * null request or a missing parameter yields null or the default instead of an error.
 */
package jetbrains.youtrack.rest

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.BadRequestException
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

interface TimeRestParamExtractable {

    fun HttpServletRequest?.extractNullableReverseParam(): Boolean? =
            this?.getParameter(REVERSE_PARAM)?.let { java.lang.Boolean.parseBoolean(it) }

    /**
     * Returns null only when both bounds are absent; either bound alone may be null, and equal
     * bounds pass, e.g. start=5 and end=5.
     */
    fun HttpServletRequest?.extractIntervalParams(): Pair<Long?, Long?>? {
        val start = extractTimestamp(INTERVAL_START_PARAM)
        val end = extractTimestamp(INTERVAL_END_PARAM)
        if (start == null && end == null) return null
        if (start != null && end != null && start > end) {
            throw BadRequestException("Incorrect [start=$start, end=$end) interval: 'start' is bigger than 'end'")
        }
        return Pair(start, end)
    }

    fun HttpServletRequest?.extractTimestamp(paramName: String): Long? =
            this?.getParameter(paramName)?.let {
                // Only unsigned digit strings match, so "-1" gets the localized error; a digit
                // string beyond Long range still reaches parseLong, which throws
                // NumberFormatException.
                if (LONG_REGEXP.matches(it)) java.lang.Long.parseLong(it)
                else throw LocalizedBadRequestException("Helpers.incorrect_timestamp", it)
            }

    // true unless the parameter requests descending order
    fun HttpServletRequest?.extractSortingType(paramName: String): Boolean =
            this?.getParameter(paramName) != SORTING_DESCENDING

    fun HttpServletRequest?.extractDate(paramName: String): Long? =
            this?.getParameter(paramName)?.let { this@TimeRestParamExtractable.extractDate(it) }

    fun extractDate(value: String?): Long? =
            value?.let {
                // The regex checks only shape and must match the whole value: a month of 13 passes
                // it and then fails in the Joda parser with that library's exception. The parsed
                // fields are kept and placed in UTC, so the result is midnight UTC of the given
                // day.
                if (ISO_DATE_REGEXP.matches(it)) {
                    FORMATTER.parseDateTime(it).withZoneRetainFields(DateTimeZone.UTC).millis
                } else throw LocalizedBadRequestException("Helpers.incorrect_date", it)
            }

    companion object {
        const val REVERSE_PARAM = "reverse"
        const val INTERVAL_START_PARAM = "start"
        const val INTERVAL_END_PARAM = "end"

        const val SORTING_DESCENDING = "descending"

        private val ISO_DATE_REGEXP = "\\d{4}-\\d{2}-\\d{2}".toRegex()
        private val LONG_REGEXP = "\\d+".toRegex()
        private val FORMATTER: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")
    }
}
