@file:JvmName("SecurityServiceKt")

package jetbrains.youtrack.persistent.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Service responsible for checking user rights regarding database entities.
 *
 * How does it work:
 *
 * There are different types of security services -- one for each XD entity type.
 * Each of this service implements interface [XdEntitySecurityService] and each one can check permission for only one
 * type of entities.
 *
 * [isAccessible] method takes an [XdEntity] as argument and delegates permission checking to an appropriate security
 * service of this entity.
 */
val securityService: SecurityService get() {
    // Looked up by bean name on every call, for code outside Spring injection; "securityService"
    // is Spring's default name for the SecurityService class.
    return ServiceLocator.getBean("securityService") as SecurityService
}
