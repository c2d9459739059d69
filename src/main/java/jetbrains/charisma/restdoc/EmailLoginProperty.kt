/*
 * Holds a callable reference to EmailSettings login without reading its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings

val EmailLoginProperty = EmailSettings::login
