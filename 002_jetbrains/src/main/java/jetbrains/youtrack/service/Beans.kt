package jetbrains.youtrack.service

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Throws ClassCastException if the bean under this name has another type.
 */
fun getIssueDuplicateService(): IssueDuplicateService = ServiceLocator.getBean("issueDuplicateService") as IssueDuplicateService
