package jetbrains.youtrack.notifications

import freemarker.template.Configuration
import java.io.StringWriter
import jetbrains.charisma.main.config.emailConfigurator
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.fromEmail
import jetbrains.youtrack.persistent.fromPersonal
import jetbrains.youtrack.persistent.replyToEmail
import org.springframework.stereotype.Component

/**
 * A project's own sender addresses win over the server's. Messages are made from the FreeMarker
 * templates in `templates/` beside this class; a template gets the user's visible name as `user`
 * and the server's address as `baseUrl`.
 */
@Component("notificationProvider")
class NotificationProviderImpl : NotificationProvider {
    private val templates = Configuration(Configuration.VERSION_2_3_32).apply {
        setClassForTemplateLoading(NotificationProviderImpl::class.java, "templates")
        defaultEncoding = Charsets.UTF_8.name()
    }

    override fun getFromEmailFor(project: XdProject?): String =
            project?.fromEmail?.takeIf { it.isNotBlank() } ?: emailConfigurator.config.smtpFrom ?: ""

    override fun getFromPersonalFor(project: XdProject?): String? =
            project?.fromPersonal?.takeIf { it.isNotBlank() } ?: xdNotificationsConfig.smtpFromPersonal

    override fun getReplyToEmail(project: XdProject?): String? =
            project?.replyToEmail?.takeIf { it.isNotBlank() } ?: xdNotificationsConfig.entity.getProperty("smtpReplyTo") as String?

    override fun getTestMessage(user: XdUser, baseUrl: String?, templateId: String): String =
            StringWriter().also {
                templates.getTemplate(templateId).process(mapOf("user" to user.visibleName, "baseUrl" to baseUrl), it)
            }.toString()
}
