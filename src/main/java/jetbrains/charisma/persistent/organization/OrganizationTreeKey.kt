/*
 * Spring bean that serves as the identity key for the organization prefix tree, plus a global
 * accessor that fetches that bean by name.
 */
package jetbrains.charisma.persistent.organization

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey

import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.stereotype.Component

@Component("organizationTreeKey")
open class OrganizationTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdOrganization>>

/**
 * Fetches the bean on every access, and the cast fails if the bean named "organizationTreeKey" is
 * another type.
 */
val organizationTreeKey: OrganizationTreeKey
    get() = ServiceLocator.getBean("organizationTreeKey") as OrganizationTreeKey
