/*
 * Unchecked exception thrown when an outbound request's host is refused by the connection filter.
 */
package jetbrains.youtrack.service

open class ConnectionToRemoteHostNotAllowedException(message: String) : RuntimeException(message)
