/*
 * Reads the issueDuplicateService bean from the ServiceLocator on every access and casts it to
 * IssueDuplicateService.
 */
package jetbrains.youtrack.service

import jetbrains.springframework.configuration.runtime.ServiceLocator

val issueDuplicateService: IssueDuplicateService get() = ServiceLocator.getBean("issueDuplicateService") as IssueDuplicateService
