/*
 * Fields bear the wire names themselves, and null ones are left out, so a token without a refresh
 * token sends no refresh_token.
 */
package jetbrains.jetpass.rest.dto

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * The token response of OAuth 2.0 (RFC 6749, section 5.1).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Suppress("PropertyName")
class AccessTokenJSON {
    var access_token: String? = null
    var token_type: String? = null
    var expires_in: Long? = null
    var scope: String? = null
    var id_token: String? = null
    var refresh_token: String? = null
}
