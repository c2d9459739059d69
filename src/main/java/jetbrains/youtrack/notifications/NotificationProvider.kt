/*
 * Declares how a project's outgoing mail gets its sender address, optional sender name and
 * reply-to address, plus a test message for a user.
 */
package jetbrains.youtrack.notifications

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

interface NotificationProvider {
    fun getFromEmailFor(project: XdProject?): String
    fun getFromPersonalFor(project: XdProject?): String?
    fun getReplyToEmail(project: XdProject?): String?

    fun getTestMessage(user: XdUser, baseUrl: String?, templateId: String): String
}

/**
 * The getter has no backing field, so every read calls ServiceLocator.getBean and casts the bean.
 */
val notificationProvider: NotificationProvider
    get() = ServiceLocator.getBean("notificationProvider") as NotificationProvider
