package jetbrains.charisma.persistent.sortOrder

import jetbrains.exodus.entitystore.Entity

/**
 * Goes through [issues] in their order, with [moved] taken out of its place and put right after
 * [leading], or first when [leading] is null. When [leading] is not among the issues, [moved]
 * comes last, so it keeps a place in the order. Entities are compared by id.
 */
class ReorderIterator(issues: Iterable<Entity>,
                      private val moved: Entity,
                      private val leading: Entity?) : Iterator<Entity> {

    private val source = issues.iterator()
    private var pending: Entity? = null
    private var leadingJustGiven = false

    /** Whether [moved] has been given out. */
    var isMovedPlaced: Boolean = false
        private set

    /** Whether [leading] was found among the issues; stays false when [leading] is null. */
    var isLeadingFound: Boolean = false
        private set

    /** How many issues have been given out, [moved] included. */
    var count: Int = 0
        private set

    override fun hasNext(): Boolean = fetch() != null

    override fun next(): Entity {
        val result = fetch() ?: throw NoSuchElementException()
        pending = null
        leadingJustGiven = leading != null && result.id == leading.id
        count++
        return result
    }

    private fun fetch(): Entity? {
        pending?.let { return it }
        if (!isMovedPlaced && (leading == null || leadingJustGiven)) {
            return placeMoved()
        }
        while (source.hasNext()) {
            val next = source.next()
            if (next.id == moved.id) continue
            if (leading != null && next.id == leading.id) {
                isLeadingFound = true
            }
            pending = next
            return next
        }
        if (!isMovedPlaced) {
            return placeMoved()
        }
        return null
    }

    private fun placeMoved(): Entity {
        isMovedPlaced = true
        pending = moved
        return moved
    }
}
