/*
 * Raised when a non-blank orderBy value fails to parse; it wraps the cause.
 */
package jetbrains.mps.webr.rpc.rest.json.runtime.fieldQuery

class OrderByParseException(message: String, cause: Throwable) : Exception(message, cause)
