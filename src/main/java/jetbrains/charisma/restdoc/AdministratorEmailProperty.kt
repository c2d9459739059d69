/*
 * Pairs a getter and setter over the administratorEmail field of a given SystemSettings entity.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.SystemSettings

/**
 * Email of server administrator.
 */
object AdministratorEmailProperty
{
    fun get(entity: SystemSettings) = entity.administratorEmail

    fun set(entity: SystemSettings, value: String) { entity.administratorEmail = value }
}
