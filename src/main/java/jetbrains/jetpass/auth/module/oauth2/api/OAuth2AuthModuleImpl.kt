/*
 * Holds the settings of an OAuth2 authentication module, each in a private mutable field that is
 * read through a getter overriding OAuth2AuthModule and written through a public setter. The class
 * adds only these fields to ExternalOAuth2ModuleImpl, with no checks and no links between values.
 * Getters return whatever was last stored, so setters may be called in any order.
 */
package jetbrains.jetpass.auth.module.oauth2.api

import jetbrains.jetpass.auth.module.api.ExternalOAuth2ModuleImpl
import jetbrains.jetpass.auth.module.oauth2.rest.client.api.OAuth2AuthModule

open class OAuth2AuthModuleImpl :ExternalOAuth2ModuleImpl(), OAuth2AuthModule {
    /**
     * Every String setting starts as null, and its getter returns null until the matching setter
     * runs; the setters accept only non-null String, so they cannot put a setting back to null.
     */
    private var myScope: String? = null
    private var myTokenUrl: String? = null
    /**
     * Like the other Boolean flag, this starts false, so a module whose setter never ran reports
     * false.
     */
    private var myFormClientAuth: Boolean = false
    private var myUserInfoUrl: String? = null
    private var myUserIdPath: String? = null
    private var myUserEmailUrl: String? = null
    private var myUserEmailPath: String? = null
    private var myUserEmailVerifiedPath: String? = null
    private var myUserNamePath: String? = null
    private var myUserPictureIdPath: String? = null
    private var myUserPicturePattern: String? = null
    private var myEmailVerifiedByDefault: Boolean = false

    override fun getScope(): String? = myScope

    fun setScope(value: String) {
        myScope = value
    }

    override fun getTokenUrl(): String? = myTokenUrl

    fun setTokenUrl(value: String) {
        myTokenUrl = value
    }

    override fun isFormClientAuth(): Boolean = myFormClientAuth

    fun setFormClientAuth(value: Boolean) {
        myFormClientAuth = value
    }

    override fun getUserInfoUrl(): String? = myUserInfoUrl

    fun setUserInfoUrl(value: String) {
        myUserInfoUrl = value
    }

    override fun getUserIdPath(): String? = myUserIdPath

    fun setUserIdPath(value: String) {
        myUserIdPath = value
    }

    override fun getUserEmailUrl(): String? = myUserEmailUrl

    fun setUserEmailUrl(value: String) {
        myUserEmailUrl = value
    }

    override fun getUserEmailPath(): String? = myUserEmailPath

    fun setUserEmailPath(value: String) {
        myUserEmailPath = value
    }

    override fun getUserEmailVerifiedPath(): String? = myUserEmailVerifiedPath

    fun setUserEmailVerifiedPath(value: String) {
        myUserEmailVerifiedPath = value
    }

    override fun getUserNamePath(): String? = myUserNamePath

    fun setUserNamePath(value: String) {
        myUserNamePath = value
    }

    override fun getUserPictureIdPath(): String? = myUserPictureIdPath

    fun setUserPictureIdPath(value: String) {
        myUserPictureIdPath = value
    }

    /**
     * The getter and setter are named UrlPattern while the field is myUserPicturePattern; both
     * reach this same field.
     */
    override fun getUserPictureUrlPattern(): String? = myUserPicturePattern

    fun setUserPictureUrlPattern(value: String) {
        myUserPicturePattern = value
    }

    override fun isEmailVerifiedByDefault(): Boolean = myEmailVerifiedByDefault

    fun setEmailVerifiedByDefault(value: Boolean) {
        myEmailVerifiedByDefault = value
    }
}
