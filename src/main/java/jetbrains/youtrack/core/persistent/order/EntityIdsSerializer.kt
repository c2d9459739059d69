package jetbrains.youtrack.core.persistent.order

import jetbrains.exodus.entitystore.Entity
import java.io.DataOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * Writes an order of entities of one type as the sequence of their local ids, each a big-endian
 * long; [OrderedLongIterable] reads it back.
 */
object EntityIdsSerializer {

    /** Writes the local ids of the entities in their order. */
    fun serialize1(entities: Iterator<Entity>, output: OutputStream) = write(entities.asSequence().map { it.id.localId }, output)

    /** Copies an order, leaving the local id out, so the entity loses its place. */
    fun resetOrder(localId: Long, input: InputStream, output: OutputStream) =
            write(OrderedLongIterable(input).asSequence().filter { it != localId }, output)

    fun write(localIds: Sequence<Long>, output: OutputStream) {
        val data = DataOutputStream(output)
        localIds.forEach { data.writeLong(it) }
        data.flush()
    }
}
