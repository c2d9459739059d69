/*
 * Declares the notification contract: instant email or Jabber delivery of ready text to one user,
 * and notifications driven by a NotificationCase that build NotificationData.
 */
package jetbrains.youtrack.notifications

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.notifications.NotificationCase
import jetbrains.youtrack.api.notifications.NotificationData
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

interface NotificationService {
    fun notifyInstantEmail(
        recipient: XdUser,
        sender: XdUser?,
        project: XdProject?,
        subject: String,
        email: String
    )

    fun notifyInstantJabber(recipient: XdUser, message: String)

    /**
     * ctxIssue and the updateData callback, which takes NotificationData, both default to null, so
     * callers may pass only the case and recipient.
     */
    fun notifyCase(notificationCase: NotificationCase,
                   recipient: XdUser,
                   ctxIssue: XdIssue? = null,
                   updateData: ((NotificationData) -> Unit)? = null)

    fun createData(notificationCase: NotificationCase? = null,
                   ctxIssue: XdIssue? = null): NotificationData
}

/**
 * Resolved through ServiceLocator on each read, like the other bean accessors.
 */
val notificationService: NotificationService
    get() = ServiceLocator.getBean("notificationService") as NotificationService
