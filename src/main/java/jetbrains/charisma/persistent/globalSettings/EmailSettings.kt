/*
 * Exposes the instance's outgoing-mail settings as a REST entity backed by a notifications-config
 * database entity. Most SMTP fields map to named stored properties and pass through a permission
 * filter, while port, protocol and sender use dedicated delegates. updateFrom copies the enabled
 * flag first, then copies other fields only while mail is enabled, and finally calls
 * emailConfigurator.configure() unless the hosted default-server branch returns early.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.config.emailConfigurator
import jetbrains.charisma.persistent.notificationSettingsRestorers
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.ssl.keystore.StorageEntry
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink

@RestPublic
open class EmailSettings : DatabaseEntity() {
    override val xdEntity: XdNotificationsConfig by entityDelegate()

    var isEnabled by boolean().by("enableSmtp")

    @RestInternal
    var isDefault by boolean().by("defaultSmtp")

    @JsonIgnore
    val readAccess: (EmailSettings, Any?) -> Boolean = { _, _ -> xdLoggedInUser.hasPermission(Permission.ADMIN_READ_APP) }

    var host by string().by("smtpHost").filter(readAccess)

    var port by delegate { SmtpPortDelegate() }.filter(readAccess)

    var mailProtocol by nullableDelegate { MailProtocolDelegate() }.filter(readAccess)

    var anonymous by boolean().by("smtpAnonymous").filter(readAccess)

    var login by string().by("smtpLogin").filter(readAccess)

    /**
     * Jackson ignores the getter but accepts the setter, so clients can send a password but
     * serialised output never contains it.
     */
    @RestInternal
    @get:JsonIgnore
    @set:JsonProperty
    var password by string().by("smtpPassword").filter(readAccess)

    var sslKey: StorageEntry? by directed(StorageEntry::class.java).filter(readAccess)

    /**
     * One delegate is given both the address and personal-name property names.
     */
    var from: String by nullableDelegate { SmtpFromDelegate("smtpFrom", "smtpFromPersonal") }.filter(readAccess)

    @RestInternal
    var smtpFromPersonal: String? by string()

    var replyTo by string().by("smtpReplyTo").filter(readAccess)

    override fun updateFrom(that: Entity) {
        // isEnabled, isDefault and sslKey are applied separately, and smtpFromPersonal is applied
        // only in the hosted default branch.
        val properties = listOf(
                EmailSettings::host,
                EmailSettings::port,
                EmailSettings::anonymous,
                EmailSettings::login,
                EmailSettings::password,
                EmailSettings::from,
                EmailSettings::mailProtocol,
                EmailSettings::replyTo
        )

        // Applied before the check below, so the check sees the incoming value; disabling mail
        // leaves the other stored fields untouched.
        apply(that, EmailSettings::isEnabled)
        if (isEnabled) {
            if (isYoutrackHosted() && that is EmailSettings && that.provides(EmailSettings::isDefault)) {
                // Hosted instances switching back to the default SMTP server keep only reply-to and sender name
                if (that.isDefault) {
                    notificationSettingsRestorers.restoreSmtp()
                    listOf(EmailSettings::replyTo, EmailSettings::smtpFromPersonal).forEach { apply(that, it) }
                    // Returning here also skips emailConfigurator.configure() at the end.
                    return
                }
                // A false isDefault is stored, then the full custom settings are copied.
                apply(that, EmailSettings::isDefault)
            }
            properties.forEach { apply(that, it) }
            // sslKey refers to another entity, so it is copied with applyLink rather than apply.
            applyLink(that, EmailSettings::sslKey)
        }
        emailConfigurator.configure()
    }

    /**
     * Any caller may reach the entity; field filters and canUpdate restrict the rest.
     */
    override fun canAccess(): Boolean = true

    override fun canUpdate(): Boolean = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
}
