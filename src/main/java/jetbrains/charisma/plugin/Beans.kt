/*
 * Each access looks the bean up by name in the service locator; a bean of another type fails the
 * cast.
 */
package jetbrains.charisma.plugin

import jetbrains.springframework.configuration.runtime.ServiceLocator

val appLifecycleListeners: AppLifecycleListeners
    get() = ServiceLocator.getBean("appLifecycleListeners") as AppLifecycleListeners

val userListPermissionFilter: UserListPermissionFilter
    get() = ServiceLocator.getBean("userListPermissionFilter") as UserListPermissionFilter
