/*
 * Handles the resource-owner password grant at the token endpoint. It authenticates the client
 * from the request header, logs the user in with the username and password parameters, resolves
 * the granted scopes, and issues an access token through the inherited issuer. When the request
 * asks for offline access, a refresh token is also stored and returned with the access token.
 * Failed logins, required second factors and unverified emails become
 * OAuthTokenValidationException errors.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.OAuthTokenValidationException
import com.intellij.hub.auth.oauth2.token.AccessToken
import com.intellij.hub.auth.oauth2.token.RefreshToken
import com.intellij.hub.auth.request.AuthRequestParameter.AccessType
import javax.servlet.http.HttpServletRequest
import jetbrains.jetpass.auth.module.dnq.authentication.SecondFactorRequiredException
import jetbrains.jetpass.dao.api.DataAccessException
import jetbrains.jetpass.dao.dnq.api.JetPassDAOContainer
import jetbrains.jetpass.dao.dnq.api.logError
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.spring.bean
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdPublicSettings
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdRefreshToken
import jetbrains.teamsys.dnq.runtime.util.DnqUtils

class ResourceOwnerTokenHandler : TokenHandler() {
    val daoContainer: JetPassDAOContainer by bean()
    val hubPrincipalManager: HubPrincipalManager by bean()

    override fun issue(request: HttpServletRequest): AccessToken {
        val client: XdService = request.authenticateClientFromHeader()
        val user = authenticateUser(request, client.uuid)
        val scopes = request.getScope(RequestType.TOKEN, user, true)

        // The access token is always issued; offline access only adds a persisted refresh token
        // wrapped around it.
        val accessToken = tokenIssuer.issue(client, user, scopes)
        return when {
            request.accessType == AccessType.OFFLINE -> {
                val refreshToken = XdRefreshToken.emit(user, client, scopes)
                RefreshToken(accessToken, refreshToken)
            }
            else -> accessToken
        }
    }

    private fun authenticateUser(request: HttpServletRequest, clientId: String): XdBaseUser {
        val username = request.getRequiredParameter("username", RequestType.TOKEN)
        val password = request.getRequiredParameter("password", RequestType.TOKEN)
        val user = try {
            // Pending changes in the current transient session are flushed before loginUser runs.
            DnqUtils.getCurrentTransientSession().flush()
            val loggedInUser = daoContainer.authModuleDAO.loginUser(
                    username, password, clientId, request.getHeader("User-Agent"), request.remoteAddr, false)
            XdBaseUser.resolve(loggedInUser.id)
        } catch (ex: SecondFactorRequiredException) {
            throw OAuthTokenValidationException.twoFactorAuthenticationRequired()
        } catch (ex: DataAccessException) {
            logger.logError(ex) { "Resource owner failed login" }
            null
        }

        // Runs before the null check but guards on user itself; admins skip it, and a user with no
        // profile email passes.
        if (user != null && XdPublicSettings.instance.emailVerificationRequired && !user.isAdmin) {
            val email = user.profile?.email
            if (email != null && !email.verified) {
                throw OAuthTokenValidationException.userEmailIsNotVerified()
            }
        }

        if (user == null) {
            throw OAuthTokenValidationException.invalidCredentials()
        }
        return user
    }
}
