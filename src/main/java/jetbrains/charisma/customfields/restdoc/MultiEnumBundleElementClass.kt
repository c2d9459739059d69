/*
 * Holds a private parameterless lambda that returns the Kotlin class reference of
 * EnumBundleElement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement

private val MultiEnumBundleElementClass = { -> EnumBundleElement::class }
