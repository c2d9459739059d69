/*
 * Exposes the assignee field locator bean, fetched by name from the service locator on each read.
 */
package jetbrains.charisma.customfields.ring

import jetbrains.springframework.configuration.runtime.ServiceLocator

val assigneeFieldLocator: AssigneeFieldLocatorImpl
    get() = ServiceLocator.getBean("assigneeFieldLocator") as AssigneeFieldLocatorImpl
