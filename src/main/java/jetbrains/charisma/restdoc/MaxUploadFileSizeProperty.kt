package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.SystemSettings

/**
 * Maximum size of the file that can be uploaded.
 */
object MaxUploadFileSizeProperty
{
    fun get(entity: SystemSettings) = entity.maxUploadFileSize

    // Stores any Long, including zero or negative values; nothing here checks the range.
    fun set(entity: SystemSettings, value: Long) { entity.maxUploadFileSize = value }
}
