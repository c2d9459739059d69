/*
 * Declares one mail-sending call whose required arguments are sender address, recipient, subject
 * and body; the other arguments default to null.
 */
package jetbrains.youtrack.notifications

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface SendingEmailController {
    fun trySendMail(relatedIssue: XdIssue? = null, fromPersonal: String? = null, fromEmail: String,
                    email: String, cc: String? = null, replyTo: String? = null, subject: String, body: String)
}

/**
 * Each read calls ServiceLocator.getBean and casts the result.
 */
val sendingEmailController: SendingEmailController
    get() = ServiceLocator.getBean("sendingEmailController") as SendingEmailController
