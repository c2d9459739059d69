package jetbrains.jetpass.core.threading

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property with a value of its own in each thread, [init] until set; [remove] drops the value
 * of the thread that signals it.
 */
class ThreadLocalProperty<T>(private val name: String?, remove: Signal, private val init: T?) : ReadWriteProperty<Any?, T> {
    private val value = ThreadLocal<T>()

    init {
        remove.subscribe { value.remove() }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value.get() ?: init as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value.set(value)
    }

    override fun toString() = "$name: ${value.get() ?: init}"
}
