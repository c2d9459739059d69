package jetbrains.jetpass.dao.api

import jetbrains.jetpass.api.event.Event

/**
 * Told of the items of type [T] that are added, removed or changed.
 */
interface Listener<T> {
    fun added(event: Event)

    fun removed(event: Event)

    fun updated(event: Event)
}
