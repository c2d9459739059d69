package jetbrains.youtrack.parser.api

/**
 * A value of a prefix tree that may become invalid, e.g. once its entity is removed.
 */
interface ValidatableTreeValue {
    fun isValid(): Boolean
}
