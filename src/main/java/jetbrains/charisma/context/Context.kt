package jetbrains.charisma.context

import jetbrains.exodus.entitystore.Entity

/**
 * Per-thread sink for issue messages, draft checks and selected transitions.
 */
interface Context {
    fun addMessage(message: String?, issue: Entity?)
    fun isNewDraft(issue: Entity): Boolean
    fun addSelectedTransition(transition: String, issue: Entity)
    /**
     * reset context, returning the context to use afterwards
     */
    fun reset(): Context?
}
