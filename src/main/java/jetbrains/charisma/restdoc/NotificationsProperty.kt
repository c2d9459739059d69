/*
 * Holds a callable reference to the notifications member of UserProfiles, not its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.UserProfiles

val NotificationsProperty = UserProfiles::notifications
