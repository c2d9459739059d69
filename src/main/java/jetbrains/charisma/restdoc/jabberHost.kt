package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.JabberSettings

/**
 * Unbound property reference to JabberSettings.host; invoke it with a settings instance to read
 * the host.
 */
internal val jabberHost = JabberSettings::host
