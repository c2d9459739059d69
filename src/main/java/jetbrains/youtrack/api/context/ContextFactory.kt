package jetbrains.youtrack.api.context

import jetbrains.youtrack.api.parser.OrderedEntitiesListener

/**
 * Makes a new context for each query or command.
 */
interface ContextFactory {
    fun createContext(orderedEntitiesListener: OrderedEntitiesListener? = null): IContext
}
