package jetbrains.youtrack.parser.api

/**
 * A test on the values of a prefix tree; a null predicate stands for one that accepts all.
 */
fun interface IPredicate {
    fun matches(value: Any?): Boolean
}

/**
 * The values the predicate accepts; all of them when it is null.
 */
fun <T> Sequence<T>.filterWith(predicate: IPredicate?): Sequence<T> =
        if (predicate == null) this else filter { predicate.matches(it) }
