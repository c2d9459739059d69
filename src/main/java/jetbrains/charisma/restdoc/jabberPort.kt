package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.JabberSettings

/**
 * Unbound property reference to JabberSettings.port; invoke it with a settings instance to read
 * the port.
 */
internal val jabberPort = JabberSettings::port
