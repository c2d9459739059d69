package jetbrains.youtrack.core.persistent.order

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBlobProp
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.SortedSet

/**
 * A manual order of entities, kept as the sequence of their local ids.
 */
abstract class XdSortOrder(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdSortOrder>("SortOrder", LegacyStoreContainer)

    private var order by xdBlobProp()

    /** The local ids in their order. */
    val sortOrder: List<Long>
        get() = order?.let { OrderedLongIterable(it).toList() } ?: emptyList()

    /**
     * Places [moved] right after [previous], or first when there is no previous one. The order is
     * made of [current], the ids that may be ordered: those already ordered keep their places,
     * the others follow in ascending order.
     */
    fun move(moved: Long, previous: Long?, current: SortedSet<Long>) {
        val ids = sortOrder.filterTo(ArrayList()) { it in current }
        current.filterTo(ids) { it !in ids }
        ids.remove(moved)
        val at = previous?.let { ids.indexOf(it) + 1 } ?: 0
        ids.add(at, moved)
        save(ids)
    }

    fun removeFromOrder(id: Long) {
        val ids = sortOrder
        if (id in ids) save(ids - id)
    }

    private fun save(ids: List<Long>) {
        val output = ByteArrayOutputStream()
        EntityIdsSerializer.write(ids.asSequence(), output)
        order = ByteArrayInputStream(output.toByteArray())
    }
}
