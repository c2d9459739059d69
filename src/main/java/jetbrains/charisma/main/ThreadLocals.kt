package jetbrains.charisma.main

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property with a value of its own in each thread, [initial] until the thread sets one. */
fun <T> threadLocal(initial: T): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
    private val value = ThreadLocal.withInitial { initial }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = this.value.set(value)
}
