/*
 * Holds a user with a login time and an expiry that defaults to the configured session interval,
 * in seconds, from now.
 */
package jetbrains.jetpass.oauth2.server

import java.util.Date
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser

class UserSession(
    val user: XdBaseUser,
    val authenticationTime: Date = Date(),
    val expirationTime: Date = Date(Date().time + PersistentMaxAgeInfo().sessionInterval * 1000L)) {
}
