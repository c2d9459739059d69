/*
 * Counts usages for each pair of entity id and project id in a map guarded by one lock. lock
 * returns the cache itself, so the close call made by use releases the lock.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import java.io.Closeable
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.io.use

class UsagesCache : Closeable {

    private val theCache = LongHashMap<CountRef>()
    private val lock: Lock = ReentrantLock()

    fun lock(): Closeable {
        lock.lock()
        return this
    }

    fun addUsage(localId: Long, projectId: Long) = lock().use {
        addUsageUnsafe(localId, projectId)
    }

    // Caller must hold the lock.
    fun addUsageUnsafe(localId: Long, projectId: Long) {
        // For localId 5 and projectId 2, the key is 5 or (2 shl 36), which is 137438953477.
        val ref = theCache.getOrPut(localId.key(projectId)) { CountRef() }
        ++ref.count
    }

    fun removeUsage(localId: Long, projectId: Long) = lock().use {
        val key = localId.key(projectId)
        // Removing a pair that is not present does nothing. The entry is dropped when its count
        // reaches zero, so getUsage then returns null rather than 0.
        theCache[key]?.run {
            --count
            if (count == 0) {
                theCache.remove(key)
            }
        }
    }

    fun getUsage(localId: Long, projectId: Long) = lock().use { theCache[localId.key(projectId)]?.count }

    override fun close() = lock.unlock()

    // Low 36 bits hold the entity's local id, the bits above hold the project id.
    private fun Long.key(projectId: Long) = (this and 0xfffffffffL) or (projectId shl 36)

    private class CountRef(var count: Int = 0)
}
