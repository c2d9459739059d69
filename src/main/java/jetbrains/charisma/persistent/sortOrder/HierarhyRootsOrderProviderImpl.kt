/*
 * Exposes the hierarchy roots order provider as a top-level property, looked up by bean name from
 * the service locator on every access.
 */
package jetbrains.charisma.persistent.sortOrder

import jetbrains.springframework.configuration.runtime.ServiceLocator

val hierarchyRootsOrderProvider: HierarchyRootsOrderProvider get() {
    val hierarchyRootsOrderProviderBeanName = "hierarchyRootsOrderProvider"
    return ServiceLocator.getBean(hierarchyRootsOrderProviderBeanName) as HierarchyRootsOrderProvider
}
