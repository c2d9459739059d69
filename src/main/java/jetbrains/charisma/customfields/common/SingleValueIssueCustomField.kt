package jetbrains.charisma.customfields.common

/**
 * A custom field of an issue that holds one value at most.
 */
interface SingleValueIssueCustomField<T> {
    var value: T?
}
