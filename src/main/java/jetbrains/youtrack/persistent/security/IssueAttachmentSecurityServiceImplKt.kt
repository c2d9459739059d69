/*
 * Gives access to the issueAttachmentSecurityService bean, looked up and cast on every read of the
 * property.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.springframework.configuration.runtime.ServiceLocator

val issueAttachmentSecurityService: IssueAttachmentSecurityServiceImpl
    get() {
        val bean = ServiceLocator.getBean("issueAttachmentSecurityService")
        return bean as IssueAttachmentSecurityServiceImpl
    }
