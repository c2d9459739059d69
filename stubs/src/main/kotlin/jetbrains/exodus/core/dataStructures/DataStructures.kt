// Stand-in for the entity database's small collections: long list, pair, single-element set, object cache and job priority.
package jetbrains.exodus.core.dataStructures

class LongArrayList(capacity: Int = 8) {
    private var data = LongArray(capacity.coerceAtLeast(1))
    private var count = 0

    fun add(value: Long) {
        if (count == data.size) data = data.copyOf(data.size * 2)
        data[count++] = value
    }

    operator fun get(index: Int): Long {
        if (index < 0 || index >= count) throw IndexOutOfBoundsException("$index of $count")
        return data[index]
    }

    fun size(): Int = count
    fun isEmpty(): Boolean = count == 0
    fun clear() {
        count = 0
    }

    fun toArray(): LongArray = data.copyOf(count)
}

open class Pair<F, S>(val first: F, val second: S) {
    override fun equals(other: Any?) = other is Pair<*, *> && other.first == first && other.second == second
    override fun hashCode() = (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
    override fun toString() = "($first, $second)"
}

/** A set of exactly one element. */
class NanoSet<E>(private val element: E) : AbstractSet<E>() {
    override val size: Int get() = 1
    override fun contains(element: E): Boolean = element == this.element
    override fun iterator(): Iterator<E> = listOf(element).iterator()
}

/** A bounded cache that drops the least recently used entries. */
open class ObjectCache<K, V>(private val cacheSize: Int = 8192) {
    private val map = object : LinkedHashMap<K, V>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?) = size > cacheSize
    }

    @Synchronized fun tryKey(key: K): V? = map[key]
    @Synchronized fun getObject(key: K): V? = map[key]
    @Synchronized fun cacheObject(key: K, value: V): V? = map.put(key, value)
    @Synchronized fun remove(key: K): V? = map.remove(key)
    @Synchronized fun clear() = map.clear()
    @Synchronized fun count(): Int = map.size
    fun size(): Int = cacheSize
}

class Priority private constructor(val value: Int) : Comparable<Priority> {
    override fun compareTo(other: Priority) = value.compareTo(other.value)

    companion object {
        @JvmField val highest = Priority(Int.MAX_VALUE)
        @JvmField val above_normal = Priority(Int.MAX_VALUE / 2)
        @JvmField val normal = Priority(0)
        @JvmField val below_normal = Priority(Int.MIN_VALUE / 2)
        @JvmField val lowest = Priority(Int.MIN_VALUE)
    }
}
