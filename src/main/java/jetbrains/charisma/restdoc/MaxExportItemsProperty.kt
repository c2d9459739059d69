package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.SystemSettings

/**
 * Maximum number of issues that can be exported.
 */
object MaxExportItemsProperty
{
    fun get(entity: SystemSettings) = entity.maxExportItems

    // Accepts any Int, including zero or negative; nothing here validates the value.
    fun set(entity: SystemSettings, value: Int) { entity.maxExportItems = value }
}
