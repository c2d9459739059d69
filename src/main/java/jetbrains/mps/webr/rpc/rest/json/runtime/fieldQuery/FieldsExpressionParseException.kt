/*
 * Raised when a non-empty fields expression cannot be parsed; it wraps the parser's error.
 */
package jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery

class FieldsExpressionParseException(message: String, cause: Throwable) : Exception(message, cause)
