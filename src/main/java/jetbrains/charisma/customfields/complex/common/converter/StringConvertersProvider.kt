/*
 * Supplies converters between the plain string field type and nine bundle-backed field types. A
 * string source yields one converter towards each bundle type, a bundle source yields a single
 * converter back to string, and any other type yields none. The bundle type set is rebuilt on each
 * read rather than stored.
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
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.converter.ConverterProvider
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import jetbrains.charisma.customfields.simple.common.stringFieldType

import org.springframework.stereotype.Component

@Component
class StringConvertersProvider: ConverterProvider {
    /**
     * The getter runs on every access, so each call to getConvertersForType may build this set up
     * to twice; membership relies on the types' equality.
     */
    private val bundleTypes: Set<BundleCustomFieldType<out Any?, out XdField>>
        get() = setOf(
                singleBuildFieldType,
                multiBuildFieldType,
                singleEnumFieldType,
                multiEnumFieldType,
                singleStateFieldType,
                singleOwnedFieldType,
                multiOwnedFieldType,
                singleVersionFieldType,
                multiVersionFieldType)

    override fun getConvertersForType(type: CustomFieldType<*, *>): Iterable<CustomFieldConverter> {
        if (type == stringFieldType) {
            // Produces nine converters, one per bundle type, in the set's iteration order.
            return bundleTypes.map { StringToBundleFieldConverter(it) }
        }

        // Any of the nine bundle types converts only back to the string type.
        if (bundleTypes.contains(type)) {
            // The cast holds because the contains check just matched a member of bundleTypes.
            return listOf(BundleToStringFieldConverter((type as BundleCustomFieldType<*, *>)))
        }

        // Types that are neither the string type nor a listed bundle type get no converters.
        return emptyList()
    }
}
