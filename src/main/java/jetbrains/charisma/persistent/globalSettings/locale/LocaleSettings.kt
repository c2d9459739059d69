/*
 * Exposes the server locale settings as a REST entity backed by the application metadata. Reading
 * locale looks up the application's current locale in the localizer. Writing locale asks the
 * localization service to switch to another locale. isRTL maps to the stored "rtlEnabled" value,
 * and updateFrom copies only locale and isRTL from the incoming entity. Translation status and
 * target locale are built fresh on every read. Any logged-in user may read these settings, but
 * updating them needs ADMIN_UPDATE_APP.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.XdApplicationMetaData
import kotlin.reflect.KProperty

@RestPublic
open class LocaleSettings : DatabaseEntity() {
  override val xdEntity: XdApplicationMetaData by entityDelegate()

  @RestInternal
  open val translationStatus: TranslationStatus
    get() {
      return getTranslationStatus()
    }

  override fun updateFrom(that: Entity) {
    apply(that, LocaleSettings::locale)
    apply(that, LocaleSettings::isRTL)
  }

  var locale: LocaleDescriptor by delegate { localeDelegate }
  var isRTL by boolean().by("rtlEnabled")

  companion object {
    val localeDelegate = object : PropertyDelegate<LocaleSettings, LocaleDescriptor>(PropertyMetaData("serverLocale", null)) {
      override fun getValue(thisRef: LocaleSettings, property: KProperty<*>): LocaleDescriptor {
        val localeId = XdApplicationMetaData.getLocale().toLanguageTag()
        // Language tags use dashes, as in "en-US", while localizer ids use underscores, "en_US",
        // so the tag is rewritten before the lookup.
        val localeEntry = localizer.byLocaleId(localeId.replace("-" , "_"))
        return LocaleDescriptor(localeEntry)
      }

      override fun setValue(thisRef: LocaleSettings, property: KProperty<*>, value: LocaleDescriptor) {
        // value.id is already in the underscore form, since LocaleDescriptor.id is built that way.
        // If no localizer entry matches it, the !! throws before the locale is changed.
        val jetToLocale = localizer.byLocaleId(value.id)!!.locale
        localizationService.changeLocale(jetToLocale)
      }
    }
  }

  @RestInternal
  open val targetLocale: LocaleDescriptor?
    get() {
      val locale = localizationService.targetLocale
      // A null target locale gives a null descriptor. Otherwise the locale's toString form is used
      // as the localizer id.
      return if (locale == null) null
      else LocaleDescriptor(localizer.byLocaleId(locale.toString() ))
    }

  override fun canAccess(): Boolean {
    return loggedInUserOrNull != null
  }

  override fun canUpdate(): Boolean {
    return xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)
  }
}
