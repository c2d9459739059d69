/*
 * Exposes the server's CORS configuration as a REST singleton whose writable properties hold no
 * state of their own: reads and writes go through shared companion-object delegates straight to
 * the global restSettings object. Two internal read-only properties also report the trusted hub
 * service origins and the records kept by the REST API auditor bean. An update copies only the two
 * writable settings from the incoming entity. Reading requires ADMIN_READ_APP and updating
 * requires ADMIN_UPDATE_APP.
 */
package jetbrains.charisma.persistent.globalSettings

import java.util.Locale

import jetbrains.charisma.persistent.restSettings
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.ApiAuditRecord
import jetbrains.youtrack.gaprest.RestApiAuditor
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlin.reflect.KProperty

@RestPublic
open class RestCorsSettings : SingletonEntity() {
    var allowAllOrigins: Boolean by delegate { allowAllOriginsDelegate }
    var allowedOrigins: Collection<String>? by nullableDelegate { allowedOriginsDelegate }

    @RestInternal
    val hubServiceOrigins: Set<String> by readOnlyDelegate {
        restSettings.trustedHubServiceOrigins
    }

    @RestInternal
    val apiAuditRecords: List<ApiAuditRecord> by readOnlyDelegate {
        // Inside with, the simple class name is the receiver, so take and drop below work on that
        // string.
        with(RestApiAuditor::class.java.simpleName) {
            // Builds the bean name by lowercasing only the first character, so "RestApiAuditor"
            // becomes "restApiAuditor"; Locale.ROOT keeps that lowercasing independent of the
            // server's default locale.
            val restAuditorBeanName = take(1).toLowerCase(Locale.ROOT) + drop(1)
            ServiceLocator.getBean(restAuditorBeanName) as RestApiAuditor
        }.all
    }

    /**
     * Only the two writable settings are copied; hub origins and audit records are derived and
     * never taken from the incoming entity.
     */
    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        apply(that, RestCorsSettings::allowAllOrigins)
        apply(that, RestCorsSettings::allowedOrigins)
    }

    override fun canAccess() = xdLoggedInUser.hasPermission(Permission.ADMIN_READ_APP)

    override fun canUpdate() = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)

    companion object {

        // The delegate ignores thisRef, so every RestCorsSettings instance reads and writes the
        // same restSettings flag.
        val allowAllOriginsDelegate: PropertyDelegate<RestCorsSettings, Boolean> =
            object : PropertyDelegate<RestCorsSettings, Boolean>(simple()) {
                override fun getValue(thisRef: RestCorsSettings, property: KProperty<*>): Boolean {
                    return restSettings.allowAllOrigins
                }

                override fun setValue(thisRef: RestCorsSettings, property: KProperty<*>, value: Boolean) {
                    restSettings.allowAllOrigins = value
                }
            }

        // Reads come from allowedOriginNames while writes go through setAllowedOrigins, so a read
        // after a write returns whatever restSettings keeps, and a null value is passed on
        // unchanged.
        val allowedOriginsDelegate: PropertyDelegate<RestCorsSettings, Collection<String>?> =
            object : PropertyDelegate<RestCorsSettings, Collection<String>?>(simple()) {
                override fun getValue(thisRef: RestCorsSettings, property: KProperty<*>): Collection<String>? {
                    return restSettings.allowedOriginNames
                }

                override fun setValue(thisRef: RestCorsSettings, property: KProperty<*>, value: Collection<String>?) {
                    restSettings.setAllowedOrigins(value)
                }
            }
    }
}
