/*
 * Creates profiles for inaccessible users with auto-watch on comments and votes turned off and
 * Jabber and email notifications disabled. The base profile init runs first and the caller's
 * `init` runs last, so the caller can still override these defaults.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType

class XdInaccessibleUserProfile(entity: Entity) : XdUserProfile(entity) {

    companion object : XdNaturalEntityType<XdInaccessibleUserProfile>("InaccessibleUserProfile", LegacyStoreContainer) {

        override fun new(init: XdInaccessibleUserProfile.() -> Unit): XdInaccessibleUserProfile {
            return super.new {
                XdUserProfile.run { doInit() }
                notAutoWatchOnComment = true
                notAutoWatchOnVote = true
                disableJabberNotifications = true
                disableEmailNotifications = true
                init()
            }
        }
    }
}
