/*
 * Supplies the two cookie lifetimes, in seconds, that CookieData reads.
 */
package jetbrains.jetpass.oauth2.server

interface MaxAgeInfo {
    val sessionInterval: Int
    val rememberMeInterval: Int
}
