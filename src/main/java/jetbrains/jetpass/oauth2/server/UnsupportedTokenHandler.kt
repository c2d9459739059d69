/*
 * Token handler that never issues a token and answers every request with an invalid-grant
 * validation error.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthTokenValidationException
import com.intellij.hub.auth.OAuthValidationException
import javax.servlet.http.HttpServletRequest

class UnsupportedTokenHandler : TokenHandler() {
    @Throws(OAuthValidationException::class)
    override fun issue(request: HttpServletRequest): Nothing {
        throw OAuthTokenValidationException.invalidGrant()
    }
}
