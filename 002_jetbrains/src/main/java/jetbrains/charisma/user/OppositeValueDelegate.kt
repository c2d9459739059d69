package jetbrains.charisma.user

import kotlin.reflect.KMutableProperty0

/**
 * Wraps the given mutable Boolean property reference in an OppositeValueDelegate.
 */
fun delegateToOpposite(prop: KMutableProperty0<Boolean>): OppositeValueDelegate {
    return OppositeValueDelegate(prop)
}
