/*
 * Exposes the global appearance settings as a REST entity backed by the application metadata
 * record. Each public property runs through a delegate. Time zone and date format keep only a
 * descriptor id on the stored entity. The reactions switch reads and sets a feature flag bean
 * rather than entity data, and the welcome-form redirect passes through to a metadata field.
 * updateFrom copies the editable settings from another entity; canAccess and canUpdate decide who
 * may read and who may write.
 */
package jetbrains.charisma.persistent.globalSettings

import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.Locale
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.features.FeatureFlag
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.LogoProvider
import jetbrains.youtrack.persistent.XdApplicationMetaData
import kotlin.reflect.KProperty

@RestPublic
open class AppearanceSettings : DatabaseEntity() {
    companion object {
        /**
         * Reads and writes take different paths. Reading asks the metadata entity for
         * getTimeZoneId() and wraps the result in a descriptor. Writing stores only the
         * descriptor's id as a raw property under the delegate's name.
         */
        val timeZoneDelegate: PropertyDelegate<AppearanceSettings, TimeZoneDescriptor> = object : PropertyDelegate<AppearanceSettings, TimeZoneDescriptor>(PropertyMetaData("defaultTimeZoneId", null)) {
            override fun getValue(thisRef: AppearanceSettings, property: KProperty<*>): TimeZoneDescriptor =
                    TimeZoneDescriptor(thisRef.xdEntity.getTimeZoneId())

            override fun setValue(thisRef: AppearanceSettings, property: KProperty<*>, value: TimeZoneDescriptor) {
                thisRef.entity.setProperty(name(property), value.id)
            }
        }

        /**
         * Both directions use the same raw property, so a round trip keeps just the id. Whatever
         * is stored is wrapped in a DateFormatDescriptor when read.
         */
        val dateFieldFormatDelegate: PropertyDelegate<AppearanceSettings, DateFormatDescriptor> = object : PropertyDelegate<AppearanceSettings, DateFormatDescriptor>(PropertyMetaData("defaultDateFieldFormat", null)) {
            override fun getValue(thisRef: AppearanceSettings, property: KProperty<*>): DateFormatDescriptor =
                    DateFormatDescriptor(thisRef.entity.getProperty(name(property)))

            override fun setValue(thisRef: AppearanceSettings, property: KProperty<*>, value: DateFormatDescriptor) {
                thisRef.entity.setProperty(name(property), value.id)
            }
        }

        /**
         * This value is not stored on the entity. Setting it turns the shared feature flag on or
         * off, so every user of that flag sees the change, not only this settings object.
         */
        val reactionsDelegate: PropertyDelegate<AppearanceSettings, Boolean> = object : PropertyDelegate<AppearanceSettings, Boolean>(PropertyMetaData(null, null)) {
            // looked up on every access
            val reactionsFeatureFlag: FeatureFlag
                get() = ServiceLocator.getBean("commentReactionFeatureFlag") as FeatureFlag
            override fun getValue(thisRef: AppearanceSettings, property: KProperty<*>): Boolean = reactionsFeatureFlag.isEnabled
            override fun setValue(thisRef: AppearanceSettings, property: KProperty<*>, value: Boolean) {
                reactionsFeatureFlag.isEnabled = value
            }
        }

        /**
         * A plain pass-through to the typed metadata entity's redirectToWelcomeForm field, with no
         * conversion.
         */
        val redirectToWelcomeFormDelegate: PropertyDelegate<AppearanceSettings, Boolean> = object : PropertyDelegate<AppearanceSettings, Boolean>(PropertyMetaData(null, null)) {
            override fun getValue(thisRef: AppearanceSettings, property: KProperty<*>): Boolean = thisRef.xdEntity.redirectToWelcomeForm
            override fun setValue(thisRef: AppearanceSettings, property: KProperty<*>, value: Boolean) {
                thisRef.xdEntity.redirectToWelcomeForm = value
            }
        }
    }

    override val xdEntity: XdApplicationMetaData by entityDelegate()

    private val timeZoneProperty = delegate { AppearanceSettings.timeZoneDelegate }
    private val dateFieldFormatProperty = delegate { AppearanceSettings.dateFieldFormatDelegate }
    private val reactionsEnabledProperty = delegate { AppearanceSettings.reactionsDelegate }
    /**
     * The logo is built through LogoResourceFactory and falls back to a fresh Logo() by default.
     * It is exposed as a read-only val and is not copied in updateFrom.
     */
    private val logoProperty = editableDelegate(LogoResourceFactory) { Logo() }
    private val globalBannerProperty = string()
    private val globalBannerEnabledProperty = boolean()
    private val redirectToWelcomeFormProperty = delegate { AppearanceSettings.redirectToWelcomeFormDelegate }

    var timeZone by timeZoneProperty
    var dateFieldFormat by dateFieldFormatProperty
    var reactionsEnabled by reactionsEnabledProperty
    open val logo by logoProperty
    // bean name is the simple class name with a lower-case first letter
    @RestInternal @get:JsonIgnore val logoUrl: String
        get() =
            ServiceLocator.getBean(LogoProvider::class.java.simpleName.let { it.take(1).toLowerCase(Locale.ROOT) + it.drop(1) }).let { it as LogoProvider }.logoUrl
    var globalBanner by globalBannerProperty
    var globalBannerEnabled by globalBannerEnabledProperty
    @RestInternal var redirectToWelcomeForm by redirectToWelcomeFormProperty

    /**
     * Copies each listed setting from the incoming entity through its own delegate, so time zone
     * and date format are persisted as ids and reactions flips the feature flag. Logo and logoUrl
     * are never copied here.
     */
    override fun updateFrom(that: Entity) {
        apply(that, AppearanceSettings::timeZone)
        apply(that, AppearanceSettings::dateFieldFormat)
        apply(that, AppearanceSettings::globalBanner)
        apply(that, AppearanceSettings::globalBannerEnabled)
        apply(that, AppearanceSettings::reactionsEnabled)
        apply(that, AppearanceSettings::redirectToWelcomeForm)
        apply(that, AppearanceSettings::redirectToWelcomeForm)
    }

    /**
     * Any logged-in user may read these settings. A request with no current user is refused.
     */
    override fun canAccess(): Boolean = loggedInUserOrNull != null

    /**
     * Writing requires the current user to hold ADMIN_UPDATE_APP. canAccess only checks that
     * someone is logged in, so read access is much wider than write access.
     */
    override fun canUpdate() = xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
}
