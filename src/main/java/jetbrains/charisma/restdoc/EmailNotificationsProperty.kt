/*
 * Holds an unbound reference to emailNotificationsEnabled; reading a value from it needs a
 * NotificationsUserProfile instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.NotificationsUserProfile

val emailNotificationsProperty = NotificationsUserProfile::emailNotificationsEnabled
