/*
 * Supplies session and remember-me intervals, read from the stored internal settings on every
 * access.
 */
package jetbrains.jetpass.oauth2.server

import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots

class PersistentMaxAgeInfo : MaxAgeInfo {
    override val sessionInterval: Int
        get() = XdRoots.internalSettings.sessionInterval
    override val rememberMeInterval: Int
        get() = XdRoots.internalSettings.rememberMeInterval
}
