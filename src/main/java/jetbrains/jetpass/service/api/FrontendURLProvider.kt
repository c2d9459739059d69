package jetbrains.jetpass.service.api

import java.net.URI
import java.net.URL

/**
 * The addresses of the sign-in server's pages.
 */
interface FrontendURLProvider {
    val absoluteFrontEndURL: URL
    val requestEmailVerificationURL: URI
    val errorUrl: URI
    val loginUrl: URI

    fun redirectApprovalUrl(csrfKey: String): URI

    fun getProfileURL(userId: String): URL
}
