/*
 * Supplies conversions between bundle field types of the same cardinality. A single-value bundle
 * type can become any other single-value type, and a multi-value type any other multi-value type.
 * Spring registers it as a component, and each call builds fresh ChangeBundleTypeConverter
 * instances.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.complex.build.multiBuildFieldType
import jetbrains.charisma.customfields.complex.build.singleBuildFieldType
import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.enumeration.multiEnumFieldType
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.ownedField.multiOwnedFieldType
import jetbrains.charisma.customfields.complex.ownedField.singleOwnedFieldType
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.converter.ConverterProvider
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import org.springframework.stereotype.Component

@Component
class ChangeBundleTypeConverterProvider : ConverterProvider {
    /**
     * There are five single-value types, and state appears only in this set. A state field can
     * therefore convert only to the other four single types.
     */
    private val singleFieldTypes: Set<BundleCustomFieldType<*, *>> = setOf(singleBuildFieldType, singleEnumFieldType, singleOwnedFieldType, singleStateFieldType, singleVersionFieldType)
    private val multiFieldTypes: Set<BundleCustomFieldType<*, *>> = setOf(multiBuildFieldType, multiEnumFieldType, multiOwnedFieldType, multiVersionFieldType)

    override fun getConvertersForType(type: CustomFieldType<*, *>): Iterable<CustomFieldConverter> = when (type) {
        // Non-bundle types get no converters. A type found in a set gets one converter to every
        // other member of that set: singleEnumFieldType yields four (build, owned, state,
        // version), and a multi type yields three. A bundle type in neither set gets none.
        !is BundleCustomFieldType<*, *> -> listOf()
        in singleFieldTypes -> singleFieldTypes.minus(type).map { ChangeBundleTypeConverter(type, it) }
        in multiFieldTypes -> multiFieldTypes.minus(type).map { ChangeBundleTypeConverter(type, it) }
        else -> listOf()
    }
}
