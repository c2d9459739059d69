/*
 * Defines the due-date supplied field of date type, with ordinal 8 and localization ids for its
 * name and empty text. Unlike the other fields here, its defaults are created without setting
 * nullValueText. It also reports itself as not auto-attached.
 */
package jetbrains.charisma.customfields.predefined

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.dateFieldType

import org.springframework.stereotype.Component

@Component("issueDueDate")
class IssueDueDateSuppliedField : BaseSuppliedField() {
    @PostConstruct
    fun init() {
        ordinal = 8
        emptyFieldTextLocalizationId = Localization.noDueDate
        fieldNameLocalizationId = Localization.dueDateName
    }

    override val customFieldType: CustomFieldType<*, *>
        get() = dateFieldType

    override fun createDefaults(): XdCustomFieldDefaults {
        return XdCustomFieldDefaults.new()
    }

    override val isAutoAttached: Boolean
        get() = false
}
