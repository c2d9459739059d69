package jetbrains.charisma.persistent.sortOrder

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getHierarchyRootsOrderProvider(): HierarchyRootsOrderProvider {
    val hierarchyRootsOrderProviderBeanName = "hierarchyRootsOrderProvider"
    return ServiceLocator.getBean(hierarchyRootsOrderProviderBeanName) as HierarchyRootsOrderProvider
}
