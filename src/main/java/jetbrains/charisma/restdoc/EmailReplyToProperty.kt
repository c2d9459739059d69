/*
 * Holds a callable reference to EmailSettings replyTo without reading its value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings

val EmailReplyToProperty = EmailSettings::replyTo
