@file:JvmName("PerRequestSecurityCacheKt")

package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getPerRequestSecurityCache() = ServiceLocator.getBean("perRequestSecurityCache") as PerRequestSecurityCache

/**
 * Returns the per-request cache for the user currently logged in.
 */
fun getLoggedInUserPerRequestSecurityCache() = getPerRequestSecurityCache().forUser(xdLoggedInUser)
