/*
 * Holds a reflective reference to RestCorsSettings.allowedOrigins, with its type inferred from
 * that member.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.RestCorsSettings

internal val allowedOriginsProperty = RestCorsSettings::allowedOrigins
