package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.JabberSettings

/**
 * Unbound property reference to JabberSettings.serviceName; invoke it with a settings instance to
 * read the service name.
 */
internal val jabberServiceName = JabberSettings::serviceName
