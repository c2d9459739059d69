/*
 * Holds a private parameterless lambda that returns the Kotlin class reference of
 * VersionBundleElement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundleElement

private val MultiVersionBundleElementClass = { -> VersionBundleElement::class }
