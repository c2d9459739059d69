package jetbrains.youtrack.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Beans are looked up by name. The cast fails if the bean has another type.
 */
fun getEntitySigningService(): EntitySigningService =
    ServiceLocator.getBean("entitySigningService") as EntitySigningService

fun getSecurityCacheContainer(): SecurityCacheContainer =
    ServiceLocator.getBean("securityCacheContainer") as SecurityCacheContainer

fun getYoutrackSecurityInternal(): YouTrackSecurityImpl =
    ServiceLocator.getBean("youtrackSecurityInternal") as YouTrackSecurityImpl
