package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.NotificationSettings

/**
 * Settings for sending jabber messages.
 */
object JabberSettingsProperty
{
    // No setter is declared, so this object only reads the jabber settings.
    fun get(entity: NotificationSettings) = entity.jabberSettings
}
