package jetbrains.jetpass.core.threading

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Calls its subscribers, on the thread that signals.
 */
class Signal {
    private val subscribers = CopyOnWriteArrayList<() -> Unit>()

    fun subscribe(subscriber: () -> Unit) {
        subscribers.add(subscriber)
    }

    fun signal() {
        subscribers.forEach { it() }
    }
}
