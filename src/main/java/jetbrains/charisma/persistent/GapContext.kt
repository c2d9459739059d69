package jetbrains.charisma.persistent

import jetbrains.charisma.context.ContextData
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.context.StatefulContext
import jetbrains.exodus.entitystore.Entity
import org.apache.commons.fileupload.FileItem

/**
 * The context of one REST request: the messages and data the issue logic leaves for it, the
 * entity the request works within, a draft it creates, the files it uploads, and the moves and
 * reorders it makes.
 */
class GapContext : StatefulContext {
    override val messages: MutableMap<Entity?, MutableList<String>> = LinkedHashMap()
    override val data: MutableMap<Entity, List<ContextData>> = LinkedHashMap()

    /**
     * Values computed once per request, keyed by their owner.
     */
    val perRequestData: MutableMap<Any, Any?> = HashMap()

    /**
     * The issue or project the request works within, if it works within a single one.
     */
    var singleContainer: Entity? = null
        @JvmName("assignSingleContainer") set

    fun setSingleContainer(entity: Entity?) {
        singleContainer = entity
    }

    var newDraft: Entity? = null
        private set

    val fileItems: MutableList<FileItem> = ArrayList()

    val moveCommands: MutableList<Pair<Entity, String>> = ArrayList()

    val reorderEvents: MutableList<ReorderEvent> = ArrayList()

    class ReorderEvent(val key: Entity, val leading: Entity?, val moved: Entity)

    fun setNewDraft(draft: Entity) {
        newDraft = draft
    }

    fun addFileItem(item: FileItem) {
        fileItems.add(item)
    }

    fun addMoveCommand(entity: Entity, command: String) {
        moveCommands.add(entity to command)
    }

    fun addReorderEvent(key: Entity, leading: Entity?, moved: Entity) {
        reorderEvents.add(ReorderEvent(key, leading, moved))
    }

    override fun addMessage(message: String?, issue: Entity?) {
        if (message != null) {
            messages.getOrPut(issue) { ArrayList() }.add(message)
        }
    }

    override fun isNewDraft(issue: Entity): Boolean = newDraft == issue

    override fun addSelectedTransition(transition: String, issue: Entity) {
    }

    override fun addData(key: Entity, value: ContextData) {
        data[key] = (data[key] ?: emptyList()) + value
    }

    override fun reset(): StatefulContext? = null

    companion object {
        /**
         * The context of the request this thread serves; fails outside a REST request.
         */
        fun getValue(): GapContext = ContextProvider.getContext() as? GapContext
                ?: throw IllegalStateException("No REST request context in this thread")

        val value: GapContext
            @JvmName("currentValue")
            get() = getValue()
    }
}
