// Stands in for the auth library's JSON and base64url encoding of OpenID Connect objects.
package com.intellij.hub.auth.openidConnect

import com.fasterxml.jackson.databind.ObjectMapper
import java.util.Base64

private val mapper = ObjectMapper()

fun ByteArray.toBase64URL(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(this)

/**
 * A JSON object of the entries whose values are not null.
 */
internal fun jsonOf(vararg entries: Pair<String, Any?>): String = mapper.writeValueAsString(jsonMap(*entries))

internal fun jsonMap(vararg entries: Pair<String, Any?>): Map<String, Any?> = entries.filter { it.second != null }.toMap(LinkedHashMap())
