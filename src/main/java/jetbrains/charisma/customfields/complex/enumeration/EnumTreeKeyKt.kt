/*
 * Fetches the enumTreeKey bean from the service locator on every read, without caching it.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.springframework.configuration.runtime.ServiceLocator

val enumTreeKey: EnumTreeKey
    get() = ServiceLocator.getBean("enumTreeKey") as EnumTreeKey
