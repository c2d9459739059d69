/*
 * Applies a move by unwrapping the leading and moved elements into XdEntity form. It records an
 * optional move command in the GapContext and lets doMove reorder them. When a key entity exists,
 * it then adds a reorder event against that key.
 */
package jetbrains.charisma.persistent.sortOrder

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.GapContext
import jetbrains.gap.resource.Entity
import kotlinx.dnq.XdEntity

abstract class EntityInDatabaseOrder<T : Entity, X : XdEntity> : EntitySortOrder<T>() {
    @get:JsonIgnore
    protected abstract val key: XdEntity?

    override fun move(command: String?) {
        val unwrappedLeading = unwrapLeading()
        val unwrappedMoved = unwrapMoved()
        val context = GapContext.value
        if (command != null) {
            context.addMoveCommand(unwrappedMoved.entity, command)
        }
        doMove(unwrappedLeading, unwrappedMoved)
        // When key is null the move still happens, but no reorder event is added.
        val currentKey = key
        currentKey?.let { context.addReorderEvent(it.entity, unwrappedLeading?.entity, unwrappedMoved.entity) }
    }

    protected abstract fun doMove(leading: X?, moved: X)

    abstract fun unwrapLeading() : X?

    abstract fun unwrapMoved() : X
}
