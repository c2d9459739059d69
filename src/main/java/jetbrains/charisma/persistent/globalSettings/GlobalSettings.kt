/*
 * Groups the application-wide settings sections into one REST-exposed singleton entity. Each
 * section comes from an editable delegate: some wrap the application metadata entity, others come
 * from a constructor call or a shared value. updateFrom copies every section except limitations
 * from another entity. Reading is open to all callers, while updating needs the ADMIN_UPDATE_APP
 * permission.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.maintenance.checkUpdate.UpdateInfo
import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettings
import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettingsResourceFactory
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.update
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.util.SingletonEntity

@RestPublic
open class GlobalSettings: SingletonEntity() {
    /**
     * This section and the appearance, locale, license and shortcut sections all wrap the same
     * xdApplicationMetaData entity, each as a different class view.
     */
    val systemSettings by editableDelegate<SystemSettings> { XodusDatabase.wrap(SystemSettings::class.java, xdApplicationMetaData.entity) }
    val notificationSettings by editableDelegate<NotificationSettings> { NotificationSettings() }
    val restSettings by editableDelegate<RestCorsSettings> { RestCorsSettings() }
    @RestInternal
    val limitations by editableDelegate<Limitations> { jetbrains.charisma.persistent.limitations }
    val appearanceSettings by editableDelegate<AppearanceSettings> { XodusDatabase.wrap(AppearanceSettings::class.java, xdApplicationMetaData.entity) }
    /**
     * Unlike the other sections, locale settings also get LocaleSettingsResourceFactory as their
     * resource.
     */
    val localeSettings by editableDelegate<LocaleSettings> { XodusDatabase.wrap(LocaleSettings::class.java, xdApplicationMetaData.entity) }.resource(LocaleSettingsResourceFactory)
    @RestInternal
    val updateInfo by editableDelegate<UpdateInfo> { UpdateInfo() }
    val license by editableDelegate<License> { XodusDatabase.wrap(License::class.java, xdApplicationMetaData.entity) }
    @RestInternal
    val shortcutSettings by editableDelegate<ShortcutSettings> { XodusDatabase.wrap(ShortcutSettings::class.java, xdApplicationMetaData.entity) }
    @RestInternal
    val loggingSettings by editableDelegate<LoggingSettings> { LoggingSettings() }

    // limitations are not copied from the other entity
    override fun updateFrom(that: Entity) {
        // Only the properties listed here are copied, so a new section needs its own line here.
        update(that, GlobalSettings::systemSettings)
        update(that, GlobalSettings::notificationSettings)
        update(that, GlobalSettings::restSettings)
        update(that, GlobalSettings::appearanceSettings)
        update(that, GlobalSettings::localeSettings)
        update(that, GlobalSettings::updateInfo)
        update(that, GlobalSettings::license)
        update(that, GlobalSettings::shortcutSettings)
        update(that, GlobalSettings::loggingSettings)
    }

    override fun canAccess() = true

    /**
     * The check runs against the currently logged-in user.
     */
    override fun canUpdate(): Boolean = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
}
