/*
 * Unbound property reference to JabberSettings.isEnabled; invoke it with a settings instance to
 * read the flag.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.JabberSettings

internal val jabberEnabled = JabberSettings::isEnabled
