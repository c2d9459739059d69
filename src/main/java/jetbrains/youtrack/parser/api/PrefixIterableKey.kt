package jetbrains.youtrack.parser.api

/**
 * Names a prefix tree among the trees of the application. By default a key looks itself up and
 * gives the tree as it is; a key may instead look up another key and narrow what that tree gives.
 */
interface PrefixIterableKey<T> {
    fun getLookupKey(): PrefixIterableKey<T> = this

    fun wrap(iterable: PrefixIterable<T>): PrefixIterable<T> = iterable
}

typealias PrefixIterableKeyKt<T> = PrefixIterableKey<T>
