package jetbrains.jetpass.auth.module.oauth2.rest.client.api

/**
 * What an OAuth 2.0 provider tells about a user.
 */
interface OAuth2UserDetails {
    fun getIdentifier(): String?
    fun getFullName(): String?
    fun getAvatar(): String?
}
