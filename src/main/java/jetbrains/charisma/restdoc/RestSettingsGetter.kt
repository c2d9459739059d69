/*
 * Exposes the restSettings property reference of GlobalSettings as a singleton that delegates all
 * KProperty1 members to it.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import kotlin.reflect.KProperty1

internal object RestSettingsGetter : KProperty1<GlobalSettings, Any?> by GlobalSettings::restSettings
