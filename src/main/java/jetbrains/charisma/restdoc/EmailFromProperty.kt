/*
 * Holds a callable reference to EmailSettings from without reading its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings

val EmailFromProperty = EmailSettings::from
