/*
 * Holds a property reference that reads the nullable system settings from a GlobalSettings
 * instance.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import jetbrains.charisma.persistent.globalSettings.SystemSettings
import kotlin.reflect.KProperty1

internal val globalSystemSettingsRef: KProperty1<GlobalSettings, SystemSettings?> = GlobalSettings::systemSettings
