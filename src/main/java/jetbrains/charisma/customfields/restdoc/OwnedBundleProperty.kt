/*
 * Property reference to the bundle held by the owned-field defaults, used for documentation.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleCustomFieldDefaults

internal val OwnedBundleProperty = OwnedBundleCustomFieldDefaults::bundle
