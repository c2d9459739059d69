/*
 * Read-write reference to LocaleSettings.isRTL, whose descriptor isRTL()Z names a boolean getter;
 * set casts value to Boolean, so null or non-boolean values throw.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IsRtlProperty : MutablePropertyReference1Impl(LocaleSettings::class.java, "isRTL", "isRTL()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as LocaleSettings).isRTL
    override fun set(receiver: Any?, value: Any?) { (receiver as LocaleSettings).isRTL = value as Boolean }
}
