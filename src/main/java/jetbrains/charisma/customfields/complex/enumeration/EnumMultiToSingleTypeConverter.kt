/*
 * Registers a Spring bean that converts multi-value enum fields to single-value ones. Its name,
 * localized label and source and target types are assigned in the post-construct hook instead of
 * the constructor.
 */
package jetbrains.charisma.customfields.complex.enumeration

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.BundleMultiToSingleTypeConverter

import org.springframework.stereotype.Component

@Component("multiToSingleEnumConverter")
class EnumMultiToSingleTypeConverter : BundleMultiToSingleTypeConverter() {
    /**
     * Spring calls this once after the bean is created, before it is used for any conversion.
     */
    @PostConstruct
    fun init() {
        name = "MultiToSingleEnumFieldTypeConverter"
        localizedNameGetter = Localization.enumMultiToSingle
        from = multiEnumFieldType
        to = singleEnumFieldType
    }
}
