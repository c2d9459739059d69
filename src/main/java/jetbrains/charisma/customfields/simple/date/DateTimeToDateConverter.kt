/*
 * Spring service that registers a conversion from the date-and-time field type to the date field
 * type, keeping each stored value as it is.
 */
package jetbrains.charisma.customfields.simple.date

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.dateFieldType
import jetbrains.charisma.customfields.simple.common.dateTimeFieldType
import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter

import org.springframework.stereotype.Service

@Service("dateTimeToDateConverter")
open class DateTimeToDateConverter : SimpleTypeConverter() {

    /**
     * Reads the source and target types through the dateTimeFieldType and dateFieldType accessors
     * once the bean is constructed.
     */
    @PostConstruct
    fun init() {
        name = "DateTimeToDateConverter"
        localizedNameGetter = Localization.dateTimeToDate
        from = dateTimeFieldType as CustomFieldType<*, *>
        to = dateFieldType as CustomFieldType<*, *>
    }

    /**
     * No transformation is applied, so a dateTime millisecond Long is kept unchanged under the
     * date type.
     */
    override fun getNewValue(value: Any): Any? =
        value
}
