package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleCustomFieldDefaults

/**
 * A reference to the property itself, not to any instance's value.
 */
internal val OwnedDefaultValuesProperty = OwnedBundleCustomFieldDefaults::defaultValues
