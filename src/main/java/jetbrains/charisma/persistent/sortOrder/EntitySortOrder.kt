/*
 * Base for a REST-facing sort order that is updated from an incoming entity of the same kind.
 * updateFrom either clears the order or resolves the moved and leading elements through
 * overridable hooks. It then calls move with the subclass's move command, so subclasses supply
 * move, resetOrder and optionally the lookups.
 */
package jetbrains.charisma.persistent.sortOrder

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.util.SingletonEntity

abstract class EntitySortOrder<T : Entity> : SingletonEntity() {
    @JsonIgnore
    protected var _moved : T? = null
    @JsonIgnore
    protected var _leading : T? = null

    open fun getMoveCommand() : String? = null

    open val leading : T?
        get() = _leading

    open val moved : T?
        get() = _moved

    abstract val sortedElementsCount: Int

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        if (that is EntitySortOrder<*>) {
            if (that.provides(EntitySortOrder<*>::sortedElementsCount)) {
                // A count of zero or below clears the order and ignores any moved and leading
                // elements sent with it.
                if (that.sortedElementsCount <= 0) {
                    resetOrder()
                    return
                }
            }
            val providesLeading = that.provides(EntitySortOrder<*>::leading)
            val providesMoved = that.provides(EntitySortOrder<*>::moved)
            // Supplying exactly one of moved and leading is rejected. Supplying neither leaves the
            // order unchanged.
            if (providesMoved xor providesLeading) {
                throw LocalizedBadRequestException("EntitySortOrder.you_should_provide_both_moved_and_leading_elements")
            }
            if (providesMoved) {
                @Suppress("UNCHECKED_CAST")
                that as EntitySortOrder<T>
                val movedParam = that.moved ?: throw LocalizedBadRequestException("EntitySortOrder.moved_element_cant_be_null")
                // findMoved and findLeading return their argument by default. The leading element
                // may be null.
                _moved = findMoved(movedParam)
                _leading = findLeading(that.leading)
                move(getMoveCommand())
            }
        } else {
            throw LocalizedBadRequestException("EntitySortOrder.cant_update_from_entity_of_another_type")
        }
    }

    protected open fun findLeading(entity: T?): T? {
        return entity
    }

    protected open fun findMoved(entity: T): T {
        return entity
    }

    protected abstract fun move(command: String?)

    protected abstract fun resetOrder()

    fun explicitSetMoved(moved: T?) {
        _moved = moved
    }
}
