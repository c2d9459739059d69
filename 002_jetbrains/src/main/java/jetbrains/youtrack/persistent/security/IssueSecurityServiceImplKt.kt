@file:JvmName("IssueSecurityServiceImplKt")

package jetbrains.youtrack.persistent.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getIssueSecurityService(): IssueSecurityServiceImpl {
    // The bean name matches the one given in this service's @Service annotation.
    return ServiceLocator.getBean("issueSecurityService") as IssueSecurityServiceImpl
}
