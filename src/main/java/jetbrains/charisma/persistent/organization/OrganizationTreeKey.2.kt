/*
 * Looks up the Spring bean named "organizationTreeKey" through ServiceLocator and casts it to
 * OrganizationTreeKey.
 */
package jetbrains.charisma.persistent.organization

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getOrganizationTreeKey(): OrganizationTreeKey {
    return ServiceLocator.getBean("organizationTreeKey") as OrganizationTreeKey
}
