/*
 * Holds a private parameterless lambda that returns the Kotlin class reference of
 * OwnedBundleElement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement

private val MultiOwnedBundleElementClass = { -> OwnedBundleElement::class }
