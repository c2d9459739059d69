package jetbrains.jetpass.api

import jetbrains.jetpass.api.authority.AuthorityHolder

/**
 * An application registered with the sign-in server: where it lives, where sign-in may send users
 * back to, and whether the server trusts it.
 */
interface Service : AuthorityHolder {
    override val id: String
    val homeUrl: String?
    val redirectUris: List<String>
    val isTrusted: Boolean
}
