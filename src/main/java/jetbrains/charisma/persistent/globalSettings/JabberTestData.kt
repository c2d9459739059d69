/*
 * Request body for the Jabber test: settings default to a wrapper over the notifications config
 * entity, and the test account defaults to null, which the resource rejects.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class JabberTestData {
    var settings: JabberSettings = XodusDatabase.wrap(JabberSettings::class.java, XdNotificationsConfig.get().entity)
    var testJabberAccount: String? = null
    var jabberTemplateId: String = "test_message_jabber.ftl"
}
