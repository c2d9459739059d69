/*
 * Top-level accessors fetch named beans from ServiceLocator on each call and cast them to the
 * expected type.
 */
package jetbrains.youtrack.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

val entitySigningService: EntitySigningService get() =
    ServiceLocator.getBean("entitySigningService") as EntitySigningService

val securityCacheContainer: SecurityCacheContainer get() =
    ServiceLocator.getBean("securityCacheContainer") as SecurityCacheContainer

fun getYoutrackSecurityInternal(): YouTrackSecurityImpl =
    ServiceLocator.getBean("youtrackSecurityInternal") as YouTrackSecurityImpl
