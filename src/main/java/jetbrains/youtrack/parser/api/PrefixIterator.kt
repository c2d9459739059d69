package jetbrains.youtrack.parser.api

/**
 * A position in a prefix tree, moved forward by the characters read.
 */
interface PrefixIterator<out T> {
    /**
     * Reads [step]; false when no key of the tree goes on with these characters.
     */
    fun move(step: CharIterable): Boolean

    /**
     * The values of the keys that end at this position.
     */
    fun getValues(predicate: IPredicate?): Sequence<T>

    /**
     * The values of all keys that begin with the characters read so far.
     */
    fun getDescendantValues(predicate: IPredicate?): Sequence<T>
}
