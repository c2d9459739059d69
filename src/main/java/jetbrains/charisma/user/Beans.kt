/*
 * Fetches the visibleFieldsProvider bean from the Spring context on every read.
 */
package jetbrains.charisma.user

import jetbrains.springframework.configuration.runtime.ServiceLocator

val visibleFieldsProvider: VisibleFieldsProvider
    get() = ServiceLocator.getBean("visibleFieldsProvider") as VisibleFieldsProvider
