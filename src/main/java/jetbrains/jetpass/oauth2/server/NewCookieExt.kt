/*
 * Builds the header text for a cookie that can also carry Expires, HttpOnly, Secure and SameSite
 * attributes. The constructor passes the value through urlEncode() and fixes the expiry instant
 * once. Each toString() call then appends extra attributes to the base NewCookie text, in part
 * based on whether the request currently held by BaseApplication is secure.
 */
package jetbrains.jetpass.oauth2.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import javax.ws.rs.core.NewCookie

import webr.framework.controller.BaseApplication

class NewCookieExt(
    name: String,
    value: String,
    path: String,
    maxAge: Int,
    secure: Boolean,
    private val httpOnly: Boolean
) : NewCookie(name, value.urlEncode(), path, null, null, maxAge, secure) {
    /**
     * A maxAge of REMOVE_COOKIE gives the epoch, so the cookie is already expired. Otherwise
     * maxAge is in seconds, so 3600 gives now + 3,600,000 ms; the 1000L keeps the multiplication
     * from overflowing Int.
     */
    private val expires: Date = Date(if (maxAge == REMOVE_COOKIE) 0 else System.currentTimeMillis() + maxAge * 1000L)

    override fun toString(): String {
        val toString = StringBuilder(super.toString())
        if (maxAge != SESSION_COOKIE) {
            // Locale.ROOT keeps day and month names out of the server's locale.
            val sdf = SimpleDateFormat(COOKIE_DATE_FORMAT, Locale.ROOT)
            sdf.timeZone = GMT_TZ
            toString.append(";Expires=").append(sdf.format(expires))
        }
        if (httpOnly) {
            toString.append(";HttpOnly")
        }
        val request = BaseApplication.getRequest()
        // Secure and SameSite=None depend only on the current request, not on the secure
        // constructor flag.
        if (request?.isSecure == true) {
            toString.append(";Secure")
            toString.append(";SameSite=None")
        }
        return toString.toString()
    }

    companion object {
        private val GMT_TZ = TimeZone.getTimeZone("GMT")
        private val COOKIE_DATE_FORMAT = "EEE, dd-MMM-yyyy HH:mm:ss zzz"
        val SESSION_COOKIE: Int = -1
        var REMOVE_COOKIE: Int = 0
            private set
    }
}
