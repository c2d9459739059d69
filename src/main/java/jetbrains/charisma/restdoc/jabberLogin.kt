package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.JabberSettings

/**
 * Unbound property reference to JabberSettings.login; invoke it with a settings instance to read
 * the login.
 */
internal val jabberLogin = JabberSettings::login
