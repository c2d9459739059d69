package jetbrains.youtrack.core

import jetbrains.charisma.main.config.ConfigurationUtil

/**
 * Whether the server runs as the hosted service.
 */
fun isYoutrackHosted(): Boolean = ConfigurationUtil.isYoutrackHosted
