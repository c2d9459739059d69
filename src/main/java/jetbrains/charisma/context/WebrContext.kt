/*
 * A stateless Context: it logs non-null messages at info level and ignores the entity. It never
 * reports a new draft and ignores transitions.
 */
package jetbrains.charisma.context

import jetbrains.exodus.entitystore.Entity
import org.apache.commons.logging.LogFactory

open class WebrContext : Context {
    override fun isNewDraft(issue: Entity): Boolean {
        return false
    }

    override fun addSelectedTransition(transition: String, issue: Entity) {
    }

    override fun addMessage(message: String?, issue: Entity?) {
        if (message == null) {
            return
        }

        log.info(message)
    }

    /**
     * Returning null makes ContextProvider.resetContext clear this thread's slot.
     */
    override fun reset(): Context? = null

    companion object {
        private val log = LogFactory.getLog(WebrContext::class.java)
    }
}
