package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedProjectCustomField
import jetbrains.charisma.customfields.rest.Owner

internal object OwnedDefaultValuesProperty {
    /**
     * Returns the field's defaults as stored; null passes through unchanged.
     */
    fun get(receiver: OwnedProjectCustomField): Collection<Owner>? = receiver.defaultValues
    /**
     * Null clears the defaults; a non-null value that is not a Collection throws
     * ClassCastException.
     */
    fun set(receiver: OwnedProjectCustomField, newValue: Any?) { receiver.defaultValues = newValue as Collection<Owner>? }
}
