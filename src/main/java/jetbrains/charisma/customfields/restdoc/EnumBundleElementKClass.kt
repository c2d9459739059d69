/*
 * Returns the EnumBundleElement class whenever this no-argument function object is invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import kotlin.reflect.KClass

internal object EnumBundleElementKClass : () -> KClass<*> {
    override fun invoke(): KClass<*> = EnumBundleElement::class
}
