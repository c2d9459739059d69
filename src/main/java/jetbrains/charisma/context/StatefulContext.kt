/*
 * Extends Context with mutable per-entity message lists and ContextData lists, for contexts that
 * build up state.
 */
package jetbrains.charisma.context

import jetbrains.exodus.entitystore.Entity

interface StatefulContext : Context {
    val messages: MutableMap<Entity?, MutableList<String>>
    val data: MutableMap<Entity, List<ContextData>>
    fun addData(key: Entity, value: ContextData)
}
