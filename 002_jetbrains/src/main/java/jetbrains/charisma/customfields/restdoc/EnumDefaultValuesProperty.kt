package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleCustomFieldDefaults

/**
 * Unbound reference; pass an EnumBundleCustomFieldDefaults instance to read defaultValues.
 */
internal val EnumDefaultValuesProperty = EnumBundleCustomFieldDefaults::defaultValues
