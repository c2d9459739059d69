package jetbrains.charisma.user

import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * Wraps the given mutable Boolean property reference in an OppositeValueDelegate.
 */
fun delegateToOpposite(prop: KMutableProperty0<Boolean>): OppositeValueDelegate {
    return OppositeValueDelegate(prop)
}

/**
 * A Boolean property that reads and writes the negation of [prop].
 */
class OppositeValueDelegate(private val prop: KMutableProperty0<Boolean>) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = !prop.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        prop.set(!value)
    }
}
