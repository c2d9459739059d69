// Stands in for the auth library's OpenID Connect discovery document.
package com.intellij.hub.auth.openidConnect

import java.net.URI

class OpenIDConfiguration(
        val issuer: URI,
        val authorizationEndpoint: URI,
        val tokenEndpoint: URI,
        val userinfoEndpoint: URI?,
        val jwksUri: URI,
        val scopesSupported: Set<String>?,
        val responseTypesSupported: Set<String>,
        val grantTypesSupported: Set<String>? = null,
        val subjectTypesSupported: Set<String>,
        val idTokenSigningAlgValuesSupported: Set<String>,
        val tokenEndpointAuthMethodsSupported: Set<String>? = null,
        val claimsSupported: Set<String>? = null,
        val serviceDocumentation: String? = null,
        val supportPKCE: Boolean = false
) {
    fun toJsonString(): String = jsonOf(
            "issuer" to issuer.toString(),
            "authorization_endpoint" to authorizationEndpoint.toString(),
            "token_endpoint" to tokenEndpoint.toString(),
            "userinfo_endpoint" to userinfoEndpoint?.toString(),
            "jwks_uri" to jwksUri.toString(),
            "scopes_supported" to scopesSupported,
            "response_types_supported" to responseTypesSupported,
            "grant_types_supported" to grantTypesSupported,
            "subject_types_supported" to subjectTypesSupported,
            "id_token_signing_alg_values_supported" to idTokenSigningAlgValuesSupported,
            "token_endpoint_auth_methods_supported" to tokenEndpointAuthMethodsSupported,
            "claims_supported" to claimsSupported,
            "service_documentation" to serviceDocumentation,
            "code_challenge_methods_supported" to if (supportPKCE) listOf("S256", "plain") else null)
}
