/*
 * Exposes owned default values for documentation through a property reference on the defaults type
 * and a get/set pair on the project-level field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.ownedField.OwnedProjectCustomField
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement

internal val OwnedDefaultValuesProperty = OwnedBundleCustomFieldDefaults::defaultValues

internal object OwnedDefaultValuesProjectProperty {
    fun get(receiver: OwnedProjectCustomField): Collection<OwnedBundleElement>? = receiver.defaultValues
    /**
     * A null input is stored as an empty list. A non-collection input fails the cast with
     * ClassCastException, and the element type is not checked at runtime.
     */
    fun set(receiver: OwnedProjectCustomField, newValue: Any?) { receiver.defaultValues = newValue as Collection<OwnedBundleElement>? ?: emptyList() }
}
