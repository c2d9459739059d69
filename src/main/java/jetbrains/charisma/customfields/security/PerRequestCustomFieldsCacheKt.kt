/*
 * Fetches the per-request cache bean by name from ServiceLocator and casts it to its class.
 */
@file:JvmName("PerRequestCustomFieldsCacheKt")

package jetbrains.charisma.customfields.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getPerRequestCustomFieldsCache(): PerRequestCustomFieldsCache {
    return ServiceLocator.getBean("perRequestCustomFieldsCache") as PerRequestCustomFieldsCache
}
