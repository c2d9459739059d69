/*
 * Spring bean that sets up the shared single-to-multi converter so that it changes single-value
 * group fields into multi-value group fields.
 */
package jetbrains.charisma.customfields.complex.group

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.SingleToMultiTypeConverter

import org.springframework.stereotype.Component

@Component("groupFieldTypeConverter")
class GroupSingleToMultiTypeConverter : SingleToMultiTypeConverter() {
    /**
     * Runs after construction and fills in the converter's name, its localized label and the
     * source and target field types.
     */
    @PostConstruct
    fun init() {
        name = "SingleToMultiGroupFieldTypeConverter"
        localizedNameGetter = Localization.groupSingleToMulti
        from = singleGroupFieldType
        to = multiGroupFieldType
    }
}
