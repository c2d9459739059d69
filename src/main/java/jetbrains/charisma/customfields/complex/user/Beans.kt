/*
 * Looks up the single-user and multi-user field type beans by name from the service locator on
 * every property read.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleUserFieldType: SingleUserFieldType
    get() = ServiceLocator.getBean("singleUserFieldType") as SingleUserFieldType

val multiUserFieldType: MultiUserFieldType
    get() = ServiceLocator.getBean("multiUserFieldType") as MultiUserFieldType
