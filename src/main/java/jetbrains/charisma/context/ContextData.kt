package jetbrains.charisma.context

/**
 * Data that a stateful context keeps for an entity while it lasts, such as a cache of the work
 * done for it.
 */
interface ContextData
