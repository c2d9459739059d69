/*
 * Adds an identifier, a full name and an avatar to BaseUserDetailsImpl, reading each through an
 * OAuth2UserDetails getter; all three start null.
 */
package jetbrains.jetpass.auth.module.oauth2.api

import jetbrains.jetpass.auth.module.oauth2.rest.client.api.OAuth2UserDetails
import jetbrains.jetpass.pojo.api.authority.BaseUserDetailsImpl

open class OAuth2UserDetailsImpl : BaseUserDetailsImpl(), OAuth2UserDetails {
    private var myIdentifier: String? = null
    private var myFullName: String? = null
    private var myAvatar: String? = null

    override fun getIdentifier(): String? = myIdentifier

    /**
     * Unlike the other two setters, this one takes only non-null values, so it cannot clear the
     * identifier once it is set.
     */
    fun setIdentifier(value: String) {
        myIdentifier = value
    }

    override fun getFullName(): String? = myFullName

    fun setFullName(value: String?) {
        myFullName = value
    }

    override fun getAvatar(): String? = myAvatar

    fun setAvatar(value: String?) {
        myAvatar = value
    }
}
