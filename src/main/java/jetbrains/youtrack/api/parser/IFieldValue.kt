package jetbrains.youtrack.api.parser

/**
 * A value of the query and command language, found by its name in a prefix tree.
 */
interface IFieldValue<T> : Suggestable {
    val name: String?

    /**
     * What the value stands for, e.g. an entity; null for values that stand for none.
     */
    val fieldValue: T?
}
