package jetbrains.jetpass.rest.common

import com.intellij.hub.core.Error

/**
 * The error as an OAuth 2.0 error response body (RFC 6749, section 5.2).
 */
fun Error.toJSON(): Map<String, String> = listOfNotNull(
        "error" to error,
        description?.let { "error_description" to it },
        uri?.let { "error_uri" to it.toASCIIString() }
).toMap()
