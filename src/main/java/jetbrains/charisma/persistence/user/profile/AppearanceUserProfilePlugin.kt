/*
 * Exposes a user's display profile as the plugin named appearance: get reads the persistent entity
 * behind the User, asks userProfileService for its display profile and wraps it in
 * AppearanceUserProfile.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.service.userProfileService

import org.springframework.stereotype.Service

@Service
class AppearanceUserProfilePlugin : UserProfilePlugin<AppearanceUserProfile> {
    override val name: String
        get() = "appearance"

    override operator fun get(resource: User): AppearanceUserProfile {
        val xdProfile = resource.xdEntity
        val xdUserProfile = userProfileService.getDisplayUserProfile(xdProfile)
        return AppearanceUserProfile(xdUserProfile)
    }
}
