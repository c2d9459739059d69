/*
 * Exposes the request security cache bean and a shortcut to the logged-in user's cache.
 */
@file:JvmName("PerRequestSecurityCacheKt")

package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.springframework.configuration.runtime.ServiceLocator

val perRequestSecurityCache get() = ServiceLocator.getBean("perRequestSecurityCache") as PerRequestSecurityCache

/**
 * xdLoggedInUser is read on each access, so the cache returned belongs to whoever is logged in at
 * that moment.
 */
val loggedInUserPerRequestSecurityCache get() = perRequestSecurityCache.forUser(xdLoggedInUser)
