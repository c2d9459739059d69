package jetbrains.youtrack.parser.api

/**
 * Names a prefix tree that values of type [V] are put in.
 */
interface PrefixCollectionKey<V, T> : PrefixIterableKey<T>
