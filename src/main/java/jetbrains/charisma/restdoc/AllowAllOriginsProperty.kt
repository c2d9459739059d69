/*
 * Exposes a mutable reflective reference to RestCorsSettings.allowAllOrigins, so callers can both
 * read and set the Boolean.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.RestCorsSettings
import kotlin.reflect.KMutableProperty1

internal val allowAllOriginsProperty: KMutableProperty1<RestCorsSettings, Boolean> = RestCorsSettings::allowAllOrigins
