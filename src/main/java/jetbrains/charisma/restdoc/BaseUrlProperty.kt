package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.SystemSettings

/**
 * Base URL of the YouTrack installation.
 */
object BaseUrlProperty
{
    fun get(entity: SystemSettings) = entity.baseUrl

    // Stores the URL string unchanged; no format or trailing-slash check happens here.
    fun set(entity: SystemSettings, value: String) { entity.baseUrl = value }
}
