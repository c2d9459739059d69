package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Descriptor must name LocaleDescriptor as getLocale's return type; setter rejects other
 * types via the cast.
 */
internal object LocaleProperty : MutablePropertyReference1Impl(LocaleSettings::class.java, "locale", "getLocale()Ljetbrains/charisma/persistent/globalSettings/locale/LocaleDescriptor;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as LocaleSettings).locale
    override fun set(receiver: Any?, value: Any?) { (receiver as LocaleSettings).locale = value as LocaleDescriptor }
}
