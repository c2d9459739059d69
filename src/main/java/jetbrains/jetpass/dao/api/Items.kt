package jetbrains.jetpass.dao.api

/**
 * All items of a kind; [query] picks those that match a query.
 */
interface Items<T> : Iterable<T> {
    fun query(query: String): Iterable<T>
}
