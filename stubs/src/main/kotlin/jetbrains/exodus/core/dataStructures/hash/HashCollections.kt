// Stand-in for the entity database's hash collections, handed on to the JDK ones.
package jetbrains.exodus.core.dataStructures.hash

open class HashMap<K, V>(capacity: Int = 16, loadFactor: Float = 0.75f) : java.util.HashMap<K, V>(capacity, loadFactor)

open class HashSet<E>(capacity: Int = 16, loadFactor: Float = 0.75f) : java.util.HashSet<E>(capacity, loadFactor)

open class LongHashMap<V>(capacity: Int = 16, loadFactor: Float = 0.75f) :
        java.util.HashMap<Long, V>(capacity, if (loadFactor > 0f) loadFactor else 0.75f)

/** A set of longs, sized by a call. */
open class LongHashSet(capacity: Int = 16, loadFactor: Float = 0.75f) : Iterable<Long> {
    private val set = java.util.HashSet<Long>(capacity, loadFactor)
    fun add(key: Long): Boolean = set.add(key)
    fun remove(key: Long): Boolean = set.remove(key)
    operator fun contains(key: Long): Boolean = set.contains(key)
    fun size(): Int = set.size
    fun isEmpty(): Boolean = set.isEmpty()
    fun clear() = set.clear()
    override fun iterator(): Iterator<Long> = set.iterator()
}
