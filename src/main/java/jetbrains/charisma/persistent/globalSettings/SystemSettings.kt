/*
 * Exposes application-wide settings as a REST entity whose properties are routed through delegates
 * to different stores. Upload size, export limit and administrator email live on the application
 * metadata entity. The base URL lives on the notifications config entity and is validated before
 * it is written. The statistics flag and the read-only flag go straight to the statistics service
 * and the environment config. updateFrom copies submitted values in an order that depends on
 * whether the application is currently read-only.
 */
package jetbrains.charisma.persistent.globalSettings

import java.net.MalformedURLException
import java.net.URL

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.config.persistentDataEnvironment
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.EntityPropertyNullableDelegate
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.invalidFieldError
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlin.reflect.KProperty

@RestPublic
open class SystemSettings: DatabaseEntity() {

    override val xdEntity: XdApplicationMetaData by entityDelegate()

    /**
     * Reads and writes go through the companion's baseUrlDelegate, which validates the value
     * before storing it.
     */
    var baseUrl: String? by nullableDelegate { baseUrlDelegate }

    var maxUploadFileSize: Long by long()

    var maxExportItems by integer()

    var administratorEmail by string()

    /**
     * Not stored on the entity: each read and write goes to statisticsService.
     */
    var allowStatisticsCollection: Boolean by delegate {
        object : PropertyDelegate<SystemSettings, Boolean>() {
            override fun getValue(thisRef: SystemSettings, property: KProperty<*>): Boolean = statisticsService.isAllowedToCollectStat()
            override fun setValue(thisRef: SystemSettings, property: KProperty<*>, value: Boolean) {
                statisticsService.setAllowedToCollectStat(value)
            }
        }
    }

    /**
     * The getter reports isReadonly(); the setter changes the environment config flag and logs it
     * only when the value actually changes.
     */
    var isApplicationReadOnly: Boolean by delegate {
        object : PropertyDelegate<SystemSettings, Boolean>() {
            override fun getValue(thisRef: SystemSettings, property: KProperty<*>): Boolean = isReadonly()
            override fun setValue(thisRef: SystemSettings, property: KProperty<*>, value: Boolean) {
                if (persistentDataEnvironment.environmentConfig.envIsReadonly != value) {
                    securityLogger.info("Readonly mode has been " + (if (value) "enabled" else "disabled"))
                    persistentDataEnvironment.environmentConfig.envIsReadonly = value
                }
            }
        }
    }

    /**
     * If the application is already read-only, the flag is applied first, so the other fields are
     * written after it is lifted. Otherwise the flag is applied last, after a flush, so the other
     * fields are written while the environment is still writable.
     */
    override fun updateFrom(that: Entity) {
        val wasReadOnly = isReadonly()
        if (wasReadOnly) { //currently readonly: apply this first, otherwise at the end
            apply(that, SystemSettings::isApplicationReadOnly)
        }
        listOf(SystemSettings::baseUrl,
                SystemSettings::maxExportItems,
                SystemSettings::allowStatisticsCollection,
                SystemSettings::administratorEmail)
                .forEach {
                    apply(that, it)
                }

        // Upload size bypasses the generic apply so the hosted limit check runs; the cast assumes
        // the incoming entity is a SystemSettings.
        if (that.provides(SystemSettings::maxUploadFileSize)) {
            this.applyMaxUploadSize((that as SystemSettings).maxUploadFileSize)
        }
        if (!wasReadOnly) {
            // Persists the changes above before read-only mode can be switched on.
            flush()
            apply(that, SystemSettings::isApplicationReadOnly)
        }
    }

    /**
     * In hosted mode, rejects values above the configured upper limit. For example, a limit of 100
     * with a value of 200 throws, while 100 or less is stored. A missing or non-numeric limit
     * skips the check, and the value is stored.
     */
    private fun applyMaxUploadSize(value: Long) {
        val isHosted = ConfigurationUtil.isYoutrackHosted
        if (isHosted) {
            val limitProp = ConfigurationParameter.getParameter(ConfigurationUtil.FILE_UPLOAD_UPPER_LIMIT)
            if (limitProp != null) {
                try {
                    val limit = limitProp.toLong()
                    if (limit < value) {
                        throw LocalizedBadRequestException("SystemSettings.file_size_is_too_big", limit)
                    }
                } catch (ignored: NumberFormatException) {
                }
            }

        }
        this.maxUploadFileSize = value
    }

    /**
     * Reading requires the ADMIN_READ_APP permission of the logged-in user.
     */
    override fun canAccess(): Boolean {
        return xdLoggedInUser.hasPermission(Permission.ADMIN_READ_APP)
    }

    /**
     * Updating requires the ADMIN_UPDATE_APP permission.
     */
    override fun canUpdate(): Boolean {
        return xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
    }

    companion object : KSecurityLogging() {

        /**
         * Always throws a field error for baseUrl carrying the given localization id; it never
         * returns normally.
         */
        fun invalidBaseUrl(localizationId: String) {
            throw LocalizedFieldException("baseUrl", SystemSettings::class.java, SystemSettings::class.java.invalidFieldError("baseUrl"),
                    localizationId)
        }

        /**
         * The getter builds a new delegate on every access, bound to the baseUrl property of the
         * notifications config entity.
         */
        val baseUrlDelegate: EntityPropertyNullableDelegate<SystemSettings, String>
            get() = object : EntityPropertyNullableDelegate<SystemSettings, String>(XdNotificationsConfig.get().entity, String::class.java, "baseUrl") {
                override fun setValue(thisRef: SystemSettings, property: KProperty<*>, value: String?) {
                    try {
                        val url = URL(value)
                        // Only the http or https protocol passes.
                        if (!url.protocol.equals("http", ignoreCase = true) && !url.protocol.equals("https")) {
                            invalidBaseUrl("SystemSettings.invalid_protocol")
                        }
                        if (value!!.endsWith("/") || value!!.endsWith("\\")) {
                            invalidBaseUrl("SystemSettings.base_url_cannot_end_with_slash")
                        }
                        // In hosted mode, the current value is written back, so a submitted URL is
                        // validated but never stored.
                        if (ConfigurationUtil.isYoutrackHosted) {
                            super.setValue(thisRef, property, thisRef.baseUrl)
                        } else {
                            super.setValue(thisRef, property, value)
                        }
                    } catch (ignored: MalformedURLException) {
                        invalidBaseUrl("SystemSettings.malformed_url")
                    }

                }
            }
    }
}
