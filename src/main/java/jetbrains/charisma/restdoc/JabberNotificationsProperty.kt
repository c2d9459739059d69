/*
 * Holds an unbound reference to jabberNotificationsEnabled; reading a value from it needs a
 * NotificationsUserProfile instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.profile.NotificationsUserProfile

val jabberNotificationsProperty = NotificationsUserProfile::jabberNotificationsEnabled
