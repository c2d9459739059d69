/*
 * Published to Java under the class name AllCustomFieldsCacheKt; the cache bean is looked up by
 * name on each read.
 */
@file:JvmName("AllCustomFieldsCacheKt")

package jetbrains.charisma.customfields.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

val allCustomFieldsCache: AllCustomFieldsCache
    get() = ServiceLocator.getBean("allCustomFieldsCache") as AllCustomFieldsCache
