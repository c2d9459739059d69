// Stand-in for the entity database's hash collections, handed on to the JDK ones.
package jetbrains.exodus.core.dataStructures.hash

open class HashMap<K, V>(capacity: Int = 16, loadFactor: Float = 0.75f) : java.util.HashMap<K, V>(capacity, loadFactor)

open class HashSet<E>(capacity: Int = 16, loadFactor: Float = 0.75f) : java.util.HashSet<E>(capacity, loadFactor)

open class LongHashMap<V>(capacity: Int = 16, loadFactor: Float = 0.75f) :
        java.util.HashMap<Long, V>(capacity, if (loadFactor > 0f) loadFactor else 0.75f)

open class LongHashSet(capacity: Int = 16, loadFactor: Float = 0.75f) : java.util.HashSet<Long>(capacity, loadFactor)
