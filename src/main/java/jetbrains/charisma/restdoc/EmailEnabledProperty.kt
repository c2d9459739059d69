/*
 * Holds a callable reference to EmailSettings isEnabled without reading its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings

val EmailEnabledProperty = EmailSettings::isEnabled
