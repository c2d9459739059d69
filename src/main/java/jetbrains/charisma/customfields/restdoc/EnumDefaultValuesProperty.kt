/*
 * Gives access to default values of enum field defaults through a property reference, and to a
 * project field's default values through get and set.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.enumeration.EnumProjectCustomField
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement

internal val EnumDefaultValuesProperty = EnumBundleCustomFieldDefaults::defaultValues

internal object EnumDefaultValuesProjectProperty {
    fun get(receiver: EnumProjectCustomField): Collection<EnumBundleElement>? = receiver.defaultValues
    /**
     * Get may return null, but set's cast to a non-null Collection fails on null; element types
     * are erased, so a wrong element type is not caught here.
     */
    fun set(receiver: EnumProjectCustomField, newValue: Any?) { receiver.defaultValues = newValue as Collection<EnumBundleElement> }
}
