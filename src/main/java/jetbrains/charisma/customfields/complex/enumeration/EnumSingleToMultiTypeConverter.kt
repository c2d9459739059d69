/*
 * Registers a Spring bean that converts single-value enum fields to multi-value ones. Its name,
 * localized label and from and to field types are set in the post-construct hook, mirroring the
 * reverse converter.
 */
package jetbrains.charisma.customfields.complex.enumeration

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.SingleToMultiTypeConverter

import org.springframework.stereotype.Component

@Component("singleToMultiEnumConverter")
class EnumSingleToMultiTypeConverter : SingleToMultiTypeConverter() {
    /**
     * Spring calls this once after the bean is created, so these properties are assigned before
     * use.
     */
    @PostConstruct
    fun init() {
        name = "SingleToMultiEnumFieldTypeConverter"
        localizedNameGetter = Localization.enumSingleToMulti
        from = singleEnumFieldType
        to = multiEnumFieldType
    }
}
