/*
 * When invoked with no arguments, supplies the Kotlin class reference of BuildBundleElement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import kotlin.reflect.KClass

object BuildBundleElementClass : () -> KClass<*> {

  override fun invoke(): KClass<*> {
    return BuildBundleElement::class
  }

}
