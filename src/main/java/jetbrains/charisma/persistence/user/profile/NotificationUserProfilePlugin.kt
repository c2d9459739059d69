/*
 * A Spring service registered as "notifications" that builds a user's notification profile by
 * wrapping what userProfileService returns for that user's entity.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.service.userProfileService
import org.springframework.stereotype.Service

@Service
class NotificationUserProfilePlugin : UserProfilePlugin<NotificationsUserProfile> {

    override val name: String = "notifications"

    override fun get(resource: User): NotificationsUserProfile {
        return NotificationsUserProfile(userProfileService.getNotificationsProfile(resource.xdEntity))
    }
}
