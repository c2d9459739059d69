/*
 * Gives the request's If-Unmodified-Since time in epoch milliseconds to an action, but only for
 * methods other than GET, OPTIONS and HEAD.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.BadRequestException

import jetbrains.youtrack.gaprest.filters.gapRequest

import org.apache.http.client.utils.DateUtils

val readonlyHttpMethods = setOf("GET", "OPTIONS", "HEAD")

fun ifHasUnmodifiedSince(action: (Long) -> Unit) {
    if (gapRequest?.method !in readonlyHttpMethods) {
        // A missing header returns without calling the action, and an unparsable one throws
        // BadRequestException.
        action(
                DateUtils.parseDate(gapRequest?.getHeader("If-Unmodified-Since") ?: return)?.time
                        ?: throw BadRequestException("Invalid If-Unmodified-Since header value: ${gapRequest?.getHeader("If-Unmodified-Since")}. Date value expected.")
        )
    }
}
