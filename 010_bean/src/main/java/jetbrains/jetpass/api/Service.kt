package jetbrains.jetpass.api

/**
 * An application registered with the sign-in server: where it lives, where sign-in may send users
 * back to, and whether the server trusts it.
 */
interface Service {
    val id: String
    val homeUrl: String?
    val redirectUris: List<String>
    val isTrusted: Boolean
}
