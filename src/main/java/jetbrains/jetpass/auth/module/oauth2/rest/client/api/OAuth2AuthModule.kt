package jetbrains.jetpass.auth.module.oauth2.rest.client.api

/**
 * How to sign users in through an OAuth 2.0 provider and read who they are from it.
 */
interface OAuth2AuthModule {
    fun getScope(): String?
    fun getTokenUrl(): String?
    fun isFormClientAuth(): Boolean
    fun getUserInfoUrl(): String?
    fun getUserIdPath(): String?
    fun getUserEmailUrl(): String?
    fun getUserEmailPath(): String?
    fun getUserEmailVerifiedPath(): String?
    fun getUserNamePath(): String?
    fun getUserPictureIdPath(): String?
    fun getUserPictureUrlPattern(): String?
    fun isEmailVerifiedByDefault(): Boolean
}
