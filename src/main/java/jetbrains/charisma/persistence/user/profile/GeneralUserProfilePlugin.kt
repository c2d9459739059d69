/*
 * Exposes a user's general profile as the plugin named general: get takes the persistent entity
 * behind the User, fetches its general profile from userProfileService and wraps it in
 * GeneralUserProfile.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.service.userProfileService

import org.springframework.stereotype.Service

@Service
class GeneralUserProfilePlugin : UserProfilePlugin<GeneralUserProfile> {

    override val name: String
        get() = "general"

    override operator fun get(resource: User): GeneralUserProfile {
        val xdProfile = resource.xdEntity
        val xdUserProfile = userProfileService.getGeneralUserProfile(xdProfile)
        return GeneralUserProfile(xdUserProfile)
    }
}
