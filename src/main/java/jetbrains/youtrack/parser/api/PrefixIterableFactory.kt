package jetbrains.youtrack.parser.api

/**
 * Makes the prefix trees that keywords are kept in.
 */
interface PrefixIterableFactory {
    fun <T> createPrefixTree(): IdentityPrefixCollection<T>

    fun <T> createPrefixTreeExtension(): IdentityPrefixCollection<T>

    /**
     * A tree that leaves out values that are no longer valid ([ValidatableTreeValue]).
     */
    fun <T> createValidityAwareTree(): IdentityPrefixCollection<T>

    /**
     * Wraps [tree] so that its keys may be matched by wildcards.
     */
    fun <T> createWildcardPrefixCollection(tree: IdentityPrefixCollection<T>): IdentityPrefixCollection<T>
}
