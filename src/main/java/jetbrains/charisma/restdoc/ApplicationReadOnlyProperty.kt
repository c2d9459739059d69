package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.SystemSettings

/**
 * The flag indicating the application read-only mode or not.
 */
object ApplicationReadOnlyProperty
{
    fun get(entity: SystemSettings) = entity.isApplicationReadOnly

    // Writes the flag as given, with no check or side effect here.
    fun set(entity: SystemSettings, value: Boolean) { entity.isApplicationReadOnly = value }
}
