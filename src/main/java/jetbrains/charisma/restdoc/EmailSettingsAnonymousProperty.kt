/*
 * Holds a callable reference to EmailSettings anonymous without reading its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings

val EmailSettingsAnonymousProperty = EmailSettings::anonymous
