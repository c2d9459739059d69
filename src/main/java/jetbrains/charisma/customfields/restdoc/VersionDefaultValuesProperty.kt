/*
 * Exposes the defaultValues member of VersionBundleCustomFieldDefaults as a property reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundleCustomFieldDefaults

internal val VersionDefaultValuesProperty = VersionBundleCustomFieldDefaults::defaultValues
