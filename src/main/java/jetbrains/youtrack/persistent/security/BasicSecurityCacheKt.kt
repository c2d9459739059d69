/*
 * Fetches the basicSecurityCache bean from the ServiceLocator once, when this file-level class is
 * first initialized.
 */
@file:JvmName("BasicSecurityCacheKt")

package jetbrains.youtrack.persistent.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

val basicSecurityCache: BasicSecurityCache = ServiceLocator.getBean("basicSecurityCache") as BasicSecurityCache
