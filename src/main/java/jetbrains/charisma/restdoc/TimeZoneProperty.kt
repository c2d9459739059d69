package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.AppearanceSettings
import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor
import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Descriptor must match the getTimeZone return type on AppearanceSettings; setter takes a
 * TimeZoneDescriptor, anything else fails the cast.
 */
internal object TimeZoneProperty : MutablePropertyReference1Impl(AppearanceSettings::class.java, "timeZone", "getTimeZone()Ljetbrains/charisma/persistent/globalSettings/TimeZoneDescriptor;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as AppearanceSettings).timeZone
    override fun set(receiver: Any?, value: Any?) { (receiver as AppearanceSettings).timeZone = value as TimeZoneDescriptor }
}
