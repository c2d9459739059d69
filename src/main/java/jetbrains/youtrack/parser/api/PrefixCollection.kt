package jetbrains.youtrack.parser.api

/**
 * A prefix tree that values of type [V] are put in and values of type [T] are found in.
 */
interface PrefixCollection<V, out T> : PrefixIterable<T> {
    fun addValue(key: CharIterable, value: V): IPrefixTreeNode

    fun addValue(key: CharSequence, value: V): IPrefixTreeNode

    /**
     * Takes out the values under [key] that the predicate accepts, and returns them.
     */
    fun removeValues(key: CharIterable, predicate: IPredicate?): Iterable<V>
}
