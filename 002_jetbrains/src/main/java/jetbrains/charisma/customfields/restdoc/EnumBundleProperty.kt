package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleCustomFieldDefaults

/**
 * Unbound reference to bundle; it needs an EnumBundleCustomFieldDefaults receiver to read.
 */
internal val EnumBundleProperty = EnumBundleCustomFieldDefaults::bundle
