/*
 * Carries a test-email request in and its outcome out. The settings default to a wrapper over the
 * notifications config entity, and sendEmail's listener sets succeeded and errorMessage.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class EmailTestData {
    var settings: EmailSettings = XodusDatabase.wrap(EmailSettings::class.java, XdNotificationsConfig.get().entity)
    var testEmail: String? = null
    var subjectTemplateId = "test_message_subject.ftl"
    var bodyTemplateId = "test_message_email.ftl"
    var succeeded: Boolean = false
    var errorMessage: String? = null
}
