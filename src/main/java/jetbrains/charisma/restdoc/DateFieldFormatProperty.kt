package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.AppearanceSettings
import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor
import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Descriptor must match the getDateFieldFormat return type; setter accepts a
 * DateFormatDescriptor, other values fail the cast.
 */
internal object DateFieldFormatProperty : MutablePropertyReference1Impl(AppearanceSettings::class.java, "dateFieldFormat", "getDateFieldFormat()Ljetbrains/charisma/persistent/globalSettings/DateFormatDescriptor;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as AppearanceSettings).dateFieldFormat
    override fun set(receiver: Any?, value: Any?) { (receiver as AppearanceSettings).dateFieldFormat = value as DateFormatDescriptor }
}
