package jetbrains.jetpass.dao.api

/**
 * A request to the sign-in server's items that can't be done: [code] names the reason for the
 * pages, [parameters] fill in its message.
 */
open class DataAccessException(message: String?, val code: String? = null, val parameters: Map<String, String>? = null) : RuntimeException(message)
