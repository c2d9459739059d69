package jetbrains.youtrack.api.parser

/**
 * The value "me": the user who runs the query.
 */
interface IMyFieldValue<T> : IFieldValue<T>
