package jetbrains.jetpass.dao.api

import jetbrains.jetpass.api.Service

/**
 * The services the sign-in server knows, and the listeners told of their changes.
 */
interface ServiceDAO {
    val allItems: Iterable<Service>

    fun addListener(listener: Listener<Service>)

    fun removeListener(listener: Listener<Service>)
}
