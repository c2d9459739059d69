/*
 * Exposes the defaultValues member of BuildBundleCustomFieldDefaults as a property reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleCustomFieldDefaults

internal val BuildDefaultValuesProperty = BuildBundleCustomFieldDefaults::defaultValues
