/*
 * Holds a callable reference to EmailSettings host without reading its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings

val EmailHostProperty = EmailSettings::host
