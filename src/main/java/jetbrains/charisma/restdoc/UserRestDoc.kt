package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.GeneralUserProfile
import jetbrains.charisma.persistence.user.profile.NotificationsUserProfile
import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

val UserProfiles.general: GeneralUserProfile
    get() = TODO()

val UserProfiles.notifications: NotificationsUserProfile
    get() = TODO()

/**
 * Doc container for users, built entirely from UserRestDocSetup with no other arguments.
 */
class UserRestDoc(): GapDocContainer(UserRestDocSetup)
