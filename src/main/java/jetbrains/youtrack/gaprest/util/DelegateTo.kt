package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.PropertyDelegate
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0

/**
 * A property that reads and writes the property [target] gives; writing a read-only one fails with
 * UnsupportedOperationException.
 */
fun <T : DelegateProvider<*>, V> T.delegateTo(target: T.() -> KProperty0<V>): Delegate<T, V> = doCreateDelegate {
    object : PropertyDelegate<T, V>() {
        override fun getValue(thisRef: T, property: KProperty<*>): V = thisRef.target().get()

        override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
            (thisRef.target() as? KMutableProperty0<V> ?: throw UnsupportedOperationException("${property.name} is read-only")).set(value)
        }
    }
}

/**
 * A property that reads [getter] and writes [setter] of the object [target] gives.
 */
fun <T : DelegateProvider<*>, O, V> delegateTo(self: T, getter: (O) -> V, setter: (O, V) -> Unit, target: T.() -> O): Delegate<T, V> = self.doCreateDelegate {
    object : PropertyDelegate<T, V>() {
        override fun getValue(thisRef: T, property: KProperty<*>): V = getter(thisRef.target())

        override fun setValue(thisRef: T, property: KProperty<*>, value: V) = setter(thisRef.target(), value)
    }
}
