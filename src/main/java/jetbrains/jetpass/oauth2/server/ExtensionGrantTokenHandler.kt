package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthTokenValidationException
import com.intellij.hub.auth.OAuthValidationException
import javax.servlet.http.HttpServletRequest

/**
 * A grant type of an extension (RFC 6749, section 4.5); this server has none, so each is refused.
 */
class ExtensionGrantTokenHandler(private val grantType: String) : TokenHandler() {
    @Throws(OAuthValidationException::class)
    override fun issue(request: HttpServletRequest): Nothing {
        throw OAuthTokenValidationException.unsupportedGrantType(grantType)
    }
}
