package jetbrains.youtrack.core.persistent.order

import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream

/**
 * The numbers written by [EntityIdsSerializer], in their order. The stream is read on the first
 * iteration, and closed when read to its end.
 */
class OrderedLongIterable(input: InputStream) : Iterable<Long> {
    private val values: List<Long> by lazy {
        DataInputStream(input).use { data ->
            val result = ArrayList<Long>()
            while (true) {
                try {
                    result.add(data.readLong())
                } catch (e: EOFException) {
                    break
                }
            }
            result
        }
    }

    override fun iterator(): Iterator<Long> = values.iterator()
}
