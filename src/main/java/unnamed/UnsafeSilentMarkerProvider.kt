/*
 * Holds a per-thread flag in a named Spring component; the top-level property fetches that bean by
 * name on every read.
 */
package unnamed

import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.stereotype.Component

/**
 * Marks the current thread's request as one whose updates send no notifications.
 */
@Component("unsafeSilentMarkerProvider")
class UnsafeSilentMarkerProvider {
    private val silent = ThreadLocal.withInitial { false }

    fun setSilentUnsafe(value: Boolean) {
        // False removes the thread's entry, so later reads fall back to the initial false.
        if (value) silent.set(true) else silent.remove()
    }

    fun isSilentUnsafe(): Boolean = silent.get()
}

val unsafeSilentMarkerProvider: UnsafeSilentMarkerProvider
    get() = ServiceLocator.getBean("unsafeSilentMarkerProvider") as UnsafeSilentMarkerProvider
