/*
 * A lambda that returns the KClass of OwnedBundleElement on each call.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement

val OwnedBundleElementClass = { OwnedBundleElement::class }
