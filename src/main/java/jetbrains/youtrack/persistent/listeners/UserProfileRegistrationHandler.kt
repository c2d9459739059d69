/*
 * Gives each newly registered user a profile: regular users get a new XdUserProfile, and the super
 * user gets an XdInaccessibleUserProfile.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.maintenance.featureFlags.landToLiteFeatureFlag
import jetbrains.charisma.persistence.user.UserRegistrationHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdInaccessibleUserProfile
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.profile

import org.springframework.stereotype.Component

@Component
open class UserProfileRegistrationHandler : UserRegistrationHandler {
    override fun register(user: XdUser) {
        user.profile = XdUserProfile.new {
            this.user = user
            // The flag is read once, at registration, and stored as the profile's default.
            useSimplifiedUI = landToLiteFeatureFlag.isEnabled
        }
    }

    override fun registerSuperUser(superUser: XdUser) {
        superUser.profile = XdInaccessibleUserProfile.new() as XdUserProfile
        // The back-reference is set after assignment because this new() call takes no initializer
        // block.
        superUser.profile.user = superUser
    }
}
