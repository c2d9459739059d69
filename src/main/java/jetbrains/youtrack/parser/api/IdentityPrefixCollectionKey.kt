package jetbrains.youtrack.parser.api

/**
 * Names a prefix tree that finds the very values put in it.
 */
interface IdentityPrefixCollectionKey<T> : PrefixCollectionKey<T, T>
