/*
 * Turns stored entities into a MutableCollection of REST entities. Implementers supply entityType,
 * iterable and queryEngine, plus add, remove and clear. The default members build size,
 * membership, iteration and bulk changes from those.
 */
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine

/**
 * Stored entities viewed as a collection of REST entities of [entityType]; adding and removing
 * change what is stored.
 */
interface DatabaseEntities<T : DatabaseEntity> : MutableCollection<T> {
    val entityType: Class<out T>

    /**
     * The stored entities, read anew on every use.
     */
    val iterable: Iterable<Entity>

    val queryEngine: QueryEngine

    fun wrapTarget(type: Class<out T>, entity: Entity): T = XodusDatabase.wrap(type, entity)

    override val size: Int
        get() = queryEngine.toEntityIterable(iterable).size().toInt()

    override fun isEmpty(): Boolean = iterable.none()

    /**
     * An element from a request body has no stored entity, so it is never contained. Stored
     * elements match by entity id.
     */
    override fun contains(element: T): Boolean = element.isStored && iterable.any { it.id == element.entity.id }

    override fun containsAll(elements: Collection<T>): Boolean = elements.all { contains(it) }

    override fun iterator(): MutableIterator<T> = object : MutableIterator<T> {
        // The links are copied into a list first, so remove() during iteration does not change the
        // sequence being walked.
        private val entities = iterable.toList().iterator()
        private var last: T? = null

        override fun hasNext() = entities.hasNext()

        override fun next(): T = wrapTarget(entityType, entities.next()).also { last = it }

        override fun remove() {
            // Calling remove() before next(), or twice in a row, throws IllegalStateException.
            this@DatabaseEntities.remove(last ?: throw IllegalStateException())
            last = null
        }
    }

    /**
     * map runs add on every element before any checks the results; any alone would stop at the
     * first true.
     */
    override fun addAll(elements: Collection<T>): Boolean = elements.map { add(it) }.any { it }

    override fun removeAll(elements: Collection<T>): Boolean = elements.map { remove(it) }.any { it }

    /**
     * filter builds its list before anything is removed. `in elements` uses equals, which never
     * matches an unstored entity.
     */
    override fun retainAll(elements: Collection<T>): Boolean = removeAll(filter { it !in elements })
}
