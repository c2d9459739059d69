/*
 * When invoked with no arguments, supplies the Kotlin class reference of VersionBundleElement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import kotlin.reflect.KClass

object VersionBundleElementClass : () -> KClass<*> {

  override fun invoke(): KClass<*> {
    return VersionBundleElement::class
  }

}
