package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.GlobalSettings

/**
 * Reference to the license property, typed as a GlobalSettings receiver lambda returning Any.
 */
internal val LicenseProperty: GlobalSettings.() -> Any = GlobalSettings::license
