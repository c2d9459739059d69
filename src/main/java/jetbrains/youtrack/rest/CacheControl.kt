/*
 * Extension functions on a servlet response set headers that either let clients cache the response
 * for one year or forbid caching. Both write an Expires date in HTTP date format, one year ahead
 * or one year back.
 */
package jetbrains.youtrack.rest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.servlet.http.HttpServletResponse

// cache for 1 year
private const val SECONDS_IN_ONE_YEAR = 60 * 60 * 24 * 365L
/**
 * 31,536,000 seconds × 1000 is 31,536,000,000 ms, which exceeds Int; the Long literal keeps the
 * arithmetic in Long.
 */
private const val MILLIS_IN_ONE_YEAR = SECONDS_IN_ONE_YEAR * 1000
private const val FORMAT_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z"

fun HttpServletResponse.cacheForOneYear() {
    // The US locale and GMT zone give English day and month names and the GMT zone required by
    // HTTP dates.
    val dateFormatter = SimpleDateFormat(FORMAT_PATTERN, Locale.US)
    dateFormatter.timeZone = TimeZone.getTimeZone("GMT")
    val dateOfExpireInClientCache = dateFormatter.format(Date(System.currentTimeMillis() + MILLIS_IN_ONE_YEAR))
    //    write http headers
    setHeader("Expires", dateOfExpireInClientCache)
    setHeader("Cache-Control", "max-age=" + SECONDS_IN_ONE_YEAR)
}

fun HttpServletResponse.disableCaching() {
    val dateFormatter = SimpleDateFormat(FORMAT_PATTERN, Locale.US)
    dateFormatter.timeZone = TimeZone.getTimeZone("GMT")
    // A date one year in the past marks the response as already expired.
    val dateOfExpireInClientCache = dateFormatter.format(Date(System.currentTimeMillis() - MILLIS_IN_ONE_YEAR))
    //write http headers
    setHeader("Expires", dateOfExpireInClientCache)
    //HTTP 1.1
    setHeader("Cache-Control", "no-store, no-cache, must-revalidate")
    // addHeader appends a second Cache-Control value instead of replacing the one set just before.
    addHeader("Cache-Control", "post-check=0, pre-check=0")
    //HTTP 1.0
    setHeader("Pragma", "no-cache")
}
