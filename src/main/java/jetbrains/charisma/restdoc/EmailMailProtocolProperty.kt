/*
 * Holds a callable reference to EmailSettings mailProtocol without reading its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings

val EmailMailProtocolProperty = EmailSettings::mailProtocol
