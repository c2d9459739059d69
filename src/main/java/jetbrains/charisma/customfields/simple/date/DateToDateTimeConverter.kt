/*
 * Registers, as a Spring service, a converter that turns date fields into date-and-time fields.
 * Spring calls init once after construction to set its name, localized label and from and to
 * types, and unsafeConvert later applies the to type to a given prototype.
 */
package jetbrains.charisma.customfields.simple.date

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import jetbrains.charisma.customfields.simple.common.dateFieldType
import jetbrains.charisma.customfields.simple.common.dateTimeFieldType

import org.springframework.stereotype.Service

@Service
open class DateToDateTimeConverter : CustomFieldConverter() {
    @PostConstruct
    fun init() {
        name = "DateToDateTimeConverter"
        localizedNameGetter = Localization.dateToDateTime
        from = dateFieldType as CustomFieldType<*, *>
        to = dateTimeFieldType as CustomFieldType<*, *>
    }

    /**
     * Only the prototype's type changes, in place, and the same prototype is returned. Stored
     * values are not touched.
     */
    override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        // Relies on the target type that init set, so init must run before any conversion.
        prototype.changeType(to)
        return prototype
    }
}
