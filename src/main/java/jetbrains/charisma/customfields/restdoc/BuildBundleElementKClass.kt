/*
 * Returns the BuildBundleElement class whenever this no-argument function object is invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import kotlin.reflect.KClass

internal object BuildBundleElementKClass : () -> KClass<*> {
    override fun invoke(): KClass<*> = BuildBundleElement::class
}
