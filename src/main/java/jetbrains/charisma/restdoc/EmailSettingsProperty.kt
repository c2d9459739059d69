/*
 * Read-only accessor for the emailSettings of a NotificationSettings entity; no setter is offered.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.NotificationSettings

/**
 * Settings for sending emails.
 */
object EmailSettingsProperty
{
    fun get(entity: NotificationSettings) = entity.emailSettings
}
