/*
 * Holds a callable reference to EmailSettings sslKey without reading its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings

val EmailSslKeyProperty = EmailSettings::sslKey
