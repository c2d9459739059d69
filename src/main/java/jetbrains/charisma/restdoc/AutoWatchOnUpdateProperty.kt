/*
 * Holds an unbound reference to autoWatchOnUpdate; reading a value from it needs a
 * NotificationsUserProfile instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.NotificationsUserProfile

val autoWatchOnUpdateProperty = NotificationsUserProfile::autoWatchOnUpdate
