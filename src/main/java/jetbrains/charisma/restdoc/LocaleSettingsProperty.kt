/*
 * Holds a reflective reference to the localeSettings property of GlobalSettings, typed so its
 * value may be any nullable object.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings
import kotlin.reflect.KProperty1

internal val LocaleSettingsProperty: KProperty1<GlobalSettings, Any?> = GlobalSettings::localeSettings
