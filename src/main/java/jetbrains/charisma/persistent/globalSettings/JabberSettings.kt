/*
 * Exposes the Jabber notification settings stored on an XdNotificationsConfig entity as a REST
 * resource. Connection fields are visible only to users with ADMIN_READ_APP through the readAccess
 * filter. updateFrom copies the enabled flag first. If Jabber is enabled, it either restores the
 * defaults on hosted instances or copies the scalar fields and the SSL key link, then reconfigures
 * Jabber.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import jetbrains.charisma.main.config.jabberConfigurator
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.notificationSettingsRestorers
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.ssl.keystore.StorageEntry
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import kotlin.reflect.KMutableProperty1

@RestPublic
open class JabberSettings : DatabaseEntity() {

    override val xdEntity: XdNotificationsConfig by entityDelegate()

    var isEnabled: Boolean by boolean().by("enableJabber")

    var isDefault: Boolean by boolean().by("defaultJabber")

    /**
     * readAccess ignores both of its arguments and checks only the logged-in user's ADMIN_READ_APP
     * permission.
     */
    @JsonIgnore
    val readAccess : (JabberSettings, Any?) -> Boolean = { _, _ -> xdLoggedInUser.hasPermission(Permission.ADMIN_READ_APP) }
    var host: String by delegate { JabberServerDelegate() }.filter(readAccess)
    var port: Int by delegate { JabberPortDelegate() }.filter(readAccess)
    var serviceName: String? by string().by("jabberServiceName").filter(readAccess)
    var login: String? by string().by("jabberLogin").filter(readAccess)
    /**
     * The getter is hidden from JSON output while the setter still accepts a value, so a password
     * can be written but never read back.
     */
    @RestInternal
    @get:JsonIgnore
    @set:JsonProperty
    var password: String? by string().by("jabberPassword").filter(readAccess)
    @RestInternal
    var legacySSL: Boolean by boolean().by("jabberLegacySSL").filter(readAccess)
    var sslKey: StorageEntry? by directed(this, StorageEntry::class.java).by("jabberSslKey").filter(readAccess)

    override fun updateFrom(that: Entity) {
        // isEnabled is applied before the check, so a request that disables Jabber changes only
        // that flag and leaves the other stored values as they were.
        apply(this, that, JabberSettings::isEnabled)
        if (isEnabled) {
            // on hosted instances a request for the default settings restores them instead of copying values
            if (isYoutrackHosted() && that is JabberSettings && that.provides(JabberSettings::isDefault)) {
                if (that.isDefault) {
                    notificationSettingsRestorers.restoreJabber()
                    return
                }

                // This is reached only when isDefault is false, so the stored flag becomes false
                // before the explicit values are copied.
                apply(this, that, JabberSettings::isDefault)
            }
            // This list repeats isEnabled, which reapplies the value already set above; sslKey is
            // a link and needs applyLink instead.
            getProperties().forEach { apply(this, that, it) }
            applyLink(this, that, JabberSettings::sslKey)
        }
        // This runs on every path except the restore branch, which returns early, and it also runs
        // when Jabber was just disabled.
        jabberConfigurator.configure()
    }

    /**
     * Access to the resource is open to everyone, and the per-field filters decide what each user
     * can see.
     */
    override fun canAccess() = true

    override fun canUpdate() = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)

    /**
     * Only scalar fields are listed here; isDefault and sslKey are handled separately in
     * updateFrom.
     */
    private fun getProperties(): List<KMutableProperty1<JabberSettings, out Comparable<*>?>> = listOf(
            JabberSettings::isEnabled,
            JabberSettings::host,
            JabberSettings::port,
            JabberSettings::serviceName,
            JabberSettings::login,
            JabberSettings::password,
            JabberSettings::legacySSL
    )
}
