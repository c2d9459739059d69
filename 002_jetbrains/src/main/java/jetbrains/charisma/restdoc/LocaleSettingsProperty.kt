package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings

/**
 * Reference to the localeSettings property, typed as a GlobalSettings receiver lambda returning
 * Any.
 */
internal val LocaleSettingsProperty: GlobalSettings.() -> Any = GlobalSettings::localeSettings
