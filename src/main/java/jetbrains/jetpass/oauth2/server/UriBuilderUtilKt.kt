/*
 * Kotlin extensions over the JAX-RS UriBuilder. q adds one value through a template so the builder
 * encodes it, copyParams adds values that are already encoded, and both skip null values.
 */
package jetbrains.jetpass.oauth2.server

import java.net.URI
import javax.ws.rs.core.UriBuilder

fun UriBuilder.q(key: String, value: String?) = this.apply {
    if (value != null) {
        queryParam(key, "{$key}").resolveTemplate(key, value)
    }
}

fun UriBuilder.copyParams(parameters: Map<String, String?>) = this.apply {
    // Copy parameter values as is, treating them as already encoded, using `resolveTemplateFromEncoded`.
    parameters.forEach { (name, value) ->
        if (value != null) {
            queryParam(name, "{$name}").resolveTemplateFromEncoded(name, value)
        }
    }
}

inline fun URI.build(body: UriBuilder.() -> Unit) =
    this.builder().apply(body).build()!!

fun URI.builder(): UriBuilder = UriBuilder.fromUri(this)!!
