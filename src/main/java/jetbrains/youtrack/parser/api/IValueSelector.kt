package jetbrains.youtrack.parser.api

/**
 * A value of a prefix tree that stands for another value, chosen when it is found; null when
 * there is none.
 */
interface IValueSelector<out T> {
    fun select(): T?
}
