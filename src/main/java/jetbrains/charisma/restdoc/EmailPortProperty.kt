/*
 * Holds a callable reference to EmailSettings port without reading its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings

val EmailPortProperty = EmailSettings::port
