/*
 * Supplies the StateBundleElement class reference each time it is invoked, taking no arguments.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateBundleElement
import kotlin.reflect.KClass

internal object StateBundleElementKClass : () -> KClass<*> {
    override fun invoke() = StateBundleElement::class
}
