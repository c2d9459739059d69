/*
 * Turns an AuthError into a 303 See Other redirect that carries its details as query parameters,
 * and maps DataAccessException to AuthError.
 */
@file:JvmName("AuthErrorKt")

package jetbrains.jetpass.oauth2.server

import java.net.URI
import javax.ws.rs.core.Response
import javax.ws.rs.core.UriBuilder
import jetbrains.jetpass.dao.api.DataAccessException
import jetbrains.jetpass.dao.dnq.api.authority.login.AggregateAuthenticationException

fun AuthError.redirectToUri(
    uri: URI,
    authParameters: Map<String, String>,
    init: (Response.ResponseBuilder.() -> Response.ResponseBuilder)? = null
): Response {
    // The query is built in order from the auth parameters, then each error param prefixed with
    // "msg_" (key "login" becomes "msg_login"), then messages_token if present, then message and
    // developer_message.
    val failURI = UriBuilder.fromUri(uri)
            .let { it.copyParams(authParameters) }
            .let { builder ->
                params?.map { "msg_${it.key}" to it.value }?.toMap()?.let { builder.copyParams(it) } ?: builder
            }
            .let { builder -> messagesToken?.let { builder.q("messages_token", it) } ?: builder }
            .q("message", code)
            .q("developer_message", developerMessage)
            .build()
    val builder = Response.seeOther(failURI)
    // The optional init hook lets callers add to the redirect, such as cookie headers, before it
    // is built.
    return init?.let { builder.init() }?.build() ?: builder.build()
}

fun DataAccessException.toAuthError(): AuthError {
    // A null code becomes an empty string. Only AggregateAuthenticationException supplies a
    // messages token, taken from errorListToken.
    return when (this) {
        is AggregateAuthenticationException -> AuthError(if (code != null) code else "", message, errorListToken, parameters)
        else -> AuthError(if (code != null) code else "", message, null, parameters)
    }
}
