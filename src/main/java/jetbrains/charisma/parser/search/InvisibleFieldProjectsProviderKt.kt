/*
 * Exposes the InvisibleFieldProjectsProvider bean, looked up by name in ServiceLocator on every
 * read; the cast throws if the bean has another type.
 */
@file:JvmName("InvisibleFieldProjectsProviderKt")

package jetbrains.charisma.parser.search

import jetbrains.springframework.configuration.runtime.ServiceLocator

val invisibleFieldProjectsProvider: InvisibleFieldProjectsProvider
    get() = ServiceLocator.getBean("invisibleFieldProjectsProvider") as InvisibleFieldProjectsProvider
