package jetbrains.charisma.main

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import kotlin.reflect.KProperty

class LazyLoadNullablePropertyDelegate<S : Entity, T>(val load: S.() -> Unit) : PropertyDelegate<S, T?>() {
    private var isLoaded = false
    var value: T? = null

    // Until a value has been set, every read asks the loader to populate it
    override operator fun getValue(thisRef: S, property: KProperty<*>): T? {
        if (isLoaded) return value
        // If load does not set this property, value stays null and the next read calls the loader
        // again.
        thisRef.load()
        return value
    }

    override operator  fun setValue(thisRef: S, property: KProperty<*>, value: T?) {
        // Any set, including a null value, marks the property loaded, so later reads never call
        // the loader again.
        isLoaded = true
        this.value = value
    }
}
