package jetbrains.youtrack.parser.api

/**
 * Values found by the prefixes of their keys.
 */
interface PrefixIterable<out T> {
    fun prefixIterator(): PrefixIterator<T>
}
