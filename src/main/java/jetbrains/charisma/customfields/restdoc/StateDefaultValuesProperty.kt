/*
 * Exposes the defaultValues member of StateBundleCustomFieldDefaults as a property reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateBundleCustomFieldDefaults

internal val StateDefaultValuesProperty = StateBundleCustomFieldDefaults::defaultValues
