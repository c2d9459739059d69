/*
 * Looks up the issueSecurityService bean by name on every read and casts it to the implementation.
 */
@file:JvmName("IssueSecurityServiceImplKt")

package jetbrains.youtrack.persistent.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

val issueSecurityService: IssueSecurityServiceImpl get() {
    return ServiceLocator.getBean("issueSecurityService") as IssueSecurityServiceImpl
}
