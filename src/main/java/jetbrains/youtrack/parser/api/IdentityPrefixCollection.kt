package jetbrains.youtrack.parser.api

/**
 * A prefix tree that finds the very values put in it.
 */
interface IdentityPrefixCollection<T> : PrefixCollection<T, T> {
    val nodesCount: Int
}
