/*
 * Reads notification settings from an argument cast to GlobalSettings; a non-GlobalSettings
 * argument makes the cast throw.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings

object NotificationSettingsProperty {
  operator fun get(it: Any?) = (it as GlobalSettings).notificationSettings
}
