package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.SystemSettings

/**
 * Indicates whether it is allowed to collect usage statistics.
 */
object AllowStatisticsCollectionProperty
{
    // Reads the stored flag directly; there is no default or fallback here.
    fun get(entity: SystemSettings) = entity.allowStatisticsCollection

    fun set(entity: SystemSettings, value: Boolean) { entity.allowStatisticsCollection = value }
}
