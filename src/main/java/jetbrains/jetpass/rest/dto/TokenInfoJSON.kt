package jetbrains.jetpass.rest.dto

/**
 * What an access token grants: to [client], on behalf of [user], for [scope] (service ids);
 * [id] is set for permanent tokens.
 */
class TokenInfoJSON {
    var id: String? = null
    var client: String? = null
    var user: String? = null
    var scope: List<String>? = null
}
