/*
 * Handles requests to the OAuth2 authorization endpoint and answers each one with a redirect. The
 * client is taken from the query first. Then the user's session is resolved from a Basic header,
 * the web session, a client certificate or the guest account, and the user, scopes and email are
 * checked. The outcome is one of four redirects: the login page, the email verification page, the
 * approval page, or back to the client with a code, token or id_token. Two stores hold state
 * between requests: approvalStore keeps pending approval actions keyed by a csrf string, and
 * authorizationCodeStore keeps issued codes keyed by the code value.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.InvalidTokenException
import com.intellij.hub.auth.OAuthClientValidationException
import com.intellij.hub.auth.OAuthValidationException
import com.intellij.hub.auth.basic.BasicAuthToken
import com.intellij.hub.auth.request.AuthRequestParameter
import com.intellij.hub.core.Error
import java.net.URI
import java.util.Date
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.core.Response
import javax.ws.rs.core.UriBuilder
import jetbrains.jetpass.auth.module.dnq.authentication.AuthenticationException
import jetbrains.jetpass.core.store.OneTimeStore
import jetbrains.jetpass.dao.dnq.LogMarkers
import jetbrains.jetpass.dao.dnq.api.JetPassDAOContainer
import jetbrains.jetpass.rest.common.certificates.ClientCertificateUnsuitableRequestException
import jetbrains.jetpass.rest.common.certificates.loginWithCertificate
import jetbrains.jetpass.service.api.FrontendURLProvider
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.bean
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdGuestUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdPublicSettings
import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdApprovedScope
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import mu.KLogging

/**
 * Serves the authorize step of the flow. Client-facing errors travel back as redirect parameters
 * rather than as error pages.
 */
class AuthHandler : OAuth2RequestHandler() {
    /**
     * Holds approval decisions that are still waiting for the user; the key returned by put
     * becomes the csrf part of the approval URL.
     */
    private val approvalStore: OneTimeStore<ApproveAction> by bean()
    private val urlProvider: FrontendURLProvider by bean()
    private val daoContainer: JetPassDAOContainer by bean()
    private val jetPass: JetPassMainApp by bean()
    private val hubPrincipalManager: HubPrincipalManager by bean()
    /**
     * Created per handler instance rather than injected; it is used only for the implicit "token"
     * response type.
     */
    private val tokenIssuer = AccessTokenIssuer()
    /**
     * The "code" value sent to the client is the key that put returns, so the code can later be
     * looked up in this store.
     */
    private val authorizationCodeStore: OneTimeStore<AuthorizationCode> by bean("authorizationCodeStoreDelegate")

    /**
     * While true, clients marked trusted skip the approval page entirely, even when the user has
     * never approved their scopes.
     */
    var autoApproveVerifiedServices = true

    @Throws(OAuthValidationException::class)
    override fun handleOAuthRequest(request: HttpServletRequest): Response {
        // This runs before the try block, so a validation exception thrown while obtaining the
        // client is not turned into a client redirect by the catch at the end.
        val client = request.authenticateClientFromQuery()

        val redirectUri = request.getParameter(AuthRequestParameter.REDIRECT_URI)
        // The redirect target falls back to the client's first registered URI, then to an empty
        // string. The raw redirectUri, possibly null, is what goes into AuthParameters and the
        // authorization code.
        val redirectResponseTo = redirectUri ?: client.redirectURIs.firstOrNull() ?: ""
        val responseTypes = request.getResponseTypeParameter()
        val state = request.getParameter(AuthRequestParameter.STATE)
        val codeChallenge = request.getParameter(AuthRequestParameter.CODE_CHALLENGE)
        val codeChallengeMethod = request.getCodeChallengeMethodParameter()
        val credentialsMode = request.credentialsMode
        val authMode = request.authMode

        // Any of "token" or "id_token" puts the answer in the URL fragment. For example, "code
        // id_token" uses "#", while "code" alone uses the query.
        val isURLFragmentResponse = responseTypes.any { it == "token" || it == "id_token" }
        try {
            // Request objects passed by value or by reference are refused; the catch below sends
            // the error to redirectResponseTo.
            if (request.getParameter(AuthRequestParameter.REQUEST) != null) {
                throw OAuthClientValidationException.requestNotSupported()
            }
            if (request.getParameter(AuthRequestParameter.REQUEST_URI) != null) {
                throw OAuthClientValidationException.requestURINotSupported()
            }

            // Goes straight to the login page without looking at any existing session.
            if (authMode === AuthRequestParameter.AuthMode.BYPASS_TO_LOGIN) {
                return Response.seeOther(getLoginUrl(request)).build()
            }

            // Audits the logout, drops the auth cookie, and returns to the client with only the
            // state and no credentials.
            if (credentialsMode === AuthRequestParameter.RequestCredentials.SILENT_LOGOUT) {
                writeLogoutAudit(request)
                return authResponse(redirectResponseTo, state, emptyMap(), isURLFragmentResponse).removeAuthCookie().build()
            }

            val prompt = request.getPromptParameter()
            // An AuthenticationException raised by Basic or certificate login sends the user to
            // the login page with the error, and logs them out there.
            val session = try {
                resolveSession(request, client, credentialsMode, prompt)
            } catch (ex: AuthenticationException) {
                val authError = ex.toAuthError()
                return authError.redirectToUri(urlProvider.loginUrl, request.getAuthParameters()) {
                    writeLogoutAudit(request)
                    removeAuthCookie()
                }
            }

            // A null session means a login is needed. With prompt=none the client gets
            // login_required instead of a login page.
            if (session == null) {
                if ("none" in prompt) {
                    throw OAuthClientValidationException.loginRequired()
                }
                val loginUri = getLoginUrl(
                    request,
                    request.getParameter(AuthRequestParameter.MESSAGE),
                    request.getParameter(AuthRequestParameter.MESSAGES_TOKEN)
                )
                val responseBuilder = Response.seeOther(loginUri)
                // In REQUIRED mode the cookie is cleared as well, so the login page cannot reuse
                // the old session.
                if (credentialsMode === AuthRequestParameter.RequestCredentials.REQUIRED) {
                    writeLogoutAudit(request)
                    responseBuilder.removeAuthCookie()
                }
                return responseBuilder.build()
            }

            val user = session.user
            val accessType = getAccessType(responseTypes, request)

            // The guest account may never hold offline access. Because the "token" response type
            // forces ONLINE, this case arises only without "token".
            if (accessType === AuthRequestParameter.AccessType.OFFLINE && user == XdRoots.guest) {
                throw OAuthClientValidationException.cantGiveGuestOfflineAccess()
            }

            // The return inside let leaves the method before throw runs, so the error goes to the
            // client as redirect parameters. This check matters mainly for SILENT sessions, which
            // resolveSession does not filter.
            if (user.banned) {
                throw OAuthClientValidationException.userBanned().let {
                    return authResponse(redirectResponseTo, state, it.error.toParameterMap(), isURLFragmentResponse).build()
                }
            }

            // Same shape as the ban check: an unlicensed user gets an error redirect naming the
            // client.
            if (!client.isLicensedFor(user)) {
                throw OAuthClientValidationException.userHasNoLicense(client.name).let {
                    return authResponse(redirectResponseTo, state, it.error.toParameterMap(), isURLFragmentResponse).build()
                }
            }

            val scopes = request.getScopeParameter(RequestType.AUTH, true)
            val isOpenIdScope = scopes.any { it == "openid" }

            val scopeServices = getScopeServices(RequestType.AUTH, scopes, user, isOpenIdScope)
            // A nonce is mandatory whenever an id_token is requested; otherwise it is passed on
            // only if present.
            val nonce = if (responseTypes.any { it == "id_token" }) {
                request.getRequiredParameter(AuthRequestParameter.NONCE, RequestType.AUTH)
            } else {
                request.getParameter(AuthRequestParameter.NONCE)
            }
            val authParameters = AuthParameters(
                    client,
                    scopeServices,
                    isOpenIdScope,
                    session,
                    accessType,
                    redirectUri,
                    nonce,
                    codeChallenge,
                    codeChallengeMethod
            )

            val publicSettings = XdPublicSettings.instance
            // Admins are exempt. A user with no profile email passes; only an email that exists
            // and is unverified blocks the flow.
            if (publicSettings.emailVerificationRequired && !user.isAdmin) {
                val email = user.profile?.email

                if (email != null && !email.verified) {
                    // Silent requests cannot show a page, so they get an error redirect instead of
                    // the verification screen.
                    return if (credentialsMode === AuthRequestParameter.RequestCredentials.SILENT) {
                        OAuthClientValidationException.userEmailIsNotVerified().let {
                            authResponse(redirectResponseTo, state, it.error.toParameterMap(), isURLFragmentResponse).build()
                        }
                    } else {
                        requireEmailVerificationResponse(request)
                    }
                }
            }

            val approvalPrompt = request.getParameter("approval_prompt")
            // There are three outcomes: auto-approved results go straight back, silent requests
            // are refused, and all others go to the approval page.
            return if (autoApproved(authParameters, approvalPrompt)) {
                authResponse(
                        redirectResponseTo, state, getResponseParameters(responseTypes, authParameters),
                        isURLFragmentResponse
                ).build()
            } else if (credentialsMode === AuthRequestParameter.RequestCredentials.SILENT) {
                OAuthClientValidationException.userDistrusts().let {
                    authResponse(redirectResponseTo, state, it.error.toParameterMap(), isURLFragmentResponse).build()
                }
            } else {
                // The deferred action captures the client, the user, the scopes and the redirect
                // data, and is run later with the user's decision. On approval it stores the
                // scopes, so that autoApproved accepts the same request next time.
                val action = object : ApproveAction(client, scopeServices) {
                    override fun execute(approved: Boolean): Response {
                        return if (approved) {
                            XdApprovedScope.createOrUpdate(client, user as XdUser, scopeServices.asSequence())
                            authResponse(
                                    redirectResponseTo, state, getResponseParameters(responseTypes, authParameters),
                                    isURLFragmentResponse
                            ).build()
                        } else {
                            OAuthClientValidationException.authRequestDeclined().let {
                                authResponse(redirectResponseTo, state, it.error.toParameterMap(), isURLFragmentResponse).build()
                            }
                        }
                    }
                }
                // The csrf key ties the approval page back to this pending action.
                val csrf = approvalStore.put(action)
                Response.seeOther(getApprovalUrl(request, csrf))
                        .build()
            }
        } catch (ex: OAuthClientValidationException) {
            // Validation failures inside the try become error parameters on the client redirect,
            // placed in the fragment or query as decided above.
            return authResponse(redirectResponseTo, state, ex.error.toParameterMap(), isURLFragmentResponse).build()
        }
    }

    /**
     * Returns the session to use, or null to force the login page. Both Basic-auth and certificate
     * login can throw AuthenticationException.
     */
    private fun resolveSession(request: HttpServletRequest,
                               client: XdService,
                               mode: AuthRequestParameter.RequestCredentials,
                               prompt: Set<String>): UserSession? {
        // prompt=consent forces a login even when a Basic header is present.
        if ("consent" in prompt) return null
        var session: UserSession?
        val authHeader = request.getHeader("Authorization")
        // A Basic header is honoured regardless of prompt=login or the credentials mode, because
        // those checks sit only in the other branch.
        if (BasicAuthToken.isBasic(authHeader)) {
            assertBasicAuthIsEnabled()

            val basicAuthToken = BasicAuthToken.decodeHeader(authHeader)
            DnqUtils.getCurrentTransientSession().flush()
            val user = daoContainer.authModuleDAO.loginUser(basicAuthToken.username,
                    basicAuthToken.password,
                    request.getParameter("client_id"),
                    request.getHeader("User-Agent"),
                    request.remoteAddr,
                    false)
            // Null if the logged-in user cannot be resolved as an XdBaseUser.
            session = XdBaseUser.resolve(user.id)?.let { UserSession(it) }
        } else {
            if ("login" in prompt) return null
            // REQUIRED and SILENT_LOGOUT always force a login. SKIP and DEFAULT differ only in
            // allowing the guest. SILENT returns immediately and so skips the ban, licence and
            // max_age checks below.
            when (mode) {
                AuthRequestParameter.RequestCredentials.REQUIRED -> return null
                AuthRequestParameter.RequestCredentials.SILENT_LOGOUT -> return null
                AuthRequestParameter.RequestCredentials.SILENT -> return getUserSession(request, true)
                AuthRequestParameter.RequestCredentials.SKIP -> session = getUserSession(request, true)
                AuthRequestParameter.RequestCredentials.DEFAULT -> session = getUserSession(request, false)
                else -> throw IllegalArgumentException("Unknown mode: " + mode.name)
            }
        }

        // Banned or unlicensed users are sent to the login page from here rather than getting the
        // error redirect used for SILENT sessions.
        if (session == null || session.user.banned || !client.isLicensedFor(session.user)) {
            return null
        }

        // max_age is in seconds. For example, max_age=300 gives 300000 ms, and a login 6 minutes
        // old (360000 ms) returns null to force re-authentication.
        val maxAgeSeconds = request.getParameter("max_age")?.toLong()
        if (maxAgeSeconds != null) {
            val maxAge = maxAgeSeconds * 1000
            val age = Date().time - session.authenticationTime.time


            if (age > maxAge) {
                return null
            }
        }

        return session
    }

    /**
     * Tries the request's session first, then a client certificate, then the guest account, and
     * the guest only when isGuestAllowed is true.
     */
    private fun getUserSession(request: HttpServletRequest, isGuestAllowed: Boolean): UserSession? {
        return request.getUserSession(isGuestAllowed) ?: sessionByClientCertificate(request) ?: if (isGuestAllowed) {
            XdRoots.guest?.let { UserSession(it) }
        } else {
            null
        }

    }

    private fun sessionByClientCertificate(request: HttpServletRequest): UserSession? {
        // Certificate login is attempted only while this feature is enabled.
        if (!daoContainer.jetPassFeatureDAO.isEnabledSafe("jetbrains.hub.auth.client.certificate.feature")) {
            return null
        }

        return try {
            loginWithCertificate(daoContainer, request).let { userDetails ->
                hubPrincipalManager.runAsRoot {
                    DnqUtils.getCurrentTransientSession().flush()
                    XdBaseUser.resolve(userDetails.user.id)?.let { UserSession(it) }
                }
            }
        } catch (ex: Exception) {
            // An unsuitable request quietly yields null. An AuthenticationException is logged as a
            // warning and rethrown, which reaches the login-page redirect in handleOAuthRequest.
            // Any other exception is logged as an error and yields null.
            when (ex) {
                is ClientCertificateUnsuitableRequestException -> {
                    // request is unsuitable for certificate login
                }
                is AuthenticationException -> {
                    ex.cause?.let {
                        logger.warn(ex.message, it)
                    } ?: logger.warn(ex.message)

                    throw ex
                }
                else -> {
                    logger.error("Failed to get a client certificate from the request header", ex)
                }
            }
            null
        }
    }

    private fun assertBasicAuthIsEnabled() {
        // The InvalidTokenException is not caught by either catch in handleOAuthRequest.
        if (jetPass.auth.isBasicAuthDisabled) {
            throw InvalidTokenException.basicAuthDisabled()
        }
    }

    /**
     * Starts from the request's auth parameters and adds disableGuestLogin, message and
     * messagesToken when present, replacing any earlier values under those keys.
     */
    private fun getLoginUrl(
        request: HttpServletRequest,
        message: String? = request.getParameter(AuthRequestParameter.MESSAGE),
        messagesToken: String? = request.getParameter(AuthRequestParameter.MESSAGES_TOKEN)
    ): URI {
        val parameters = request.getAuthParameters().toMutableMap()
        request.getParameter("disableGuestLogin")?.also {
            parameters["disableGuestLogin"] = it
        }
        message?.also {
            parameters[AuthRequestParameter.MESSAGE] = it
        }
        messagesToken?.also {
            parameters[AuthRequestParameter.MESSAGES_TOKEN] = it
        }
        return UriBuilder.fromUri(urlProvider.loginUrl).copyParams(parameters).build()
    }

    /**
     * Carries the auth parameters along with the csrf key, so the approval page sees the original
     * request.
     */
    private fun getApprovalUrl(request: HttpServletRequest, csrf: String) = UriBuilder.fromUri(urlProvider.redirectApprovalUrl(csrf))
        .copyParams(request.getAuthParameters())
        .build()

    /**
     * Errors outside the client-redirect path go to an error URL built with the request's
     * client_id.
     */
    override fun handleOAuthError(error: Error, request: HttpServletRequest): Response =
        Response.seeOther(error.getRedirectURL(request.getParameter(AuthRequestParameter.CLIENT_ID))).build()

    /**
     * The implicit "token" response type always gets ONLINE access. For example, "code token" with
     * access_type=offline still yields ONLINE.
     */
    private fun getAccessType(responseType: Set<String>, request: HttpServletRequest): AuthRequestParameter.AccessType =
        if (responseType.any { it == "token" }) AuthRequestParameter.AccessType.ONLINE
        else request.accessType

    private fun autoApproved(
        authParameters: AuthParameters,
        approvalPrompt: String?
    ): Boolean {
        // approval_prompt=force always shows the approval page, even for trusted clients and for
        // scopes approved earlier.
        if ("force".equals(approvalPrompt, ignoreCase = true)) {
            // Unconditionally ask user to approve
            return false
        }
        if (autoApproveVerifiedServices && authParameters.client.trusted) {
            return true
        }
        val user = authParameters.session.user
        // Registered users need a stored approval for this client and these scopes. The guest is
        // approved automatically, and any other kind of user never is.
        return if (user is XdUser) {
            XdApprovedScope.find(user, authParameters.client, authParameters.scope.asSequence()) != null
        } else user is XdGuestUser
    }

    /**
     * Token and code are produced before the id_token because getIdToken reads their values from
     * the map. A lone "id_token" response type is flagged by size == 1.
     */
    internal fun getResponseParameters(responseTypes: Set<String>, authParameters: AuthParameters): Map<String, String> {
        val map = HashMap<String, String>()
        if (responseTypes.any { it == "token" }) {
            val token = tokenIssuer.issue(authParameters.client, authParameters.session.user, authParameters.scope)
            logger.debug { "Issued token (logged partly here): $token" }
            map.putAll(token.toParameterMap())
        }
        if (responseTypes.any { it == "code" }) {
            val code = AuthorizationCode(
                    authParameters.client,
                    authParameters.session,
                    authParameters.scope,
                    authParameters.redirectURI,
                    authParameters.accessType === AuthRequestParameter.AccessType.OFFLINE,
                    authParameters.nonce,
                    authParameters.isOpenIdScope,
                    authParameters.codeChallenge,
                    authParameters.codeChallengeMethod
            )
            // The returned store key is the authorization code handed to the client.
            map.put("code", authorizationCodeStore.put(code))
        }
        if (responseTypes.any { it == "id_token" }) {
            val idToken = getIdToken(authParameters.client, authParameters.session,
                    authParameters.nonce, map["access_token"], map["code"],
                    responseTypes.size == 1)
            map.put("id_token", idToken)
        }
        return map
    }

    internal fun authResponse(
        redirectUri: String,
        state: String?,
        parameters: Map<String, String>,
        isURLFragmentResponse: Boolean
    ): Response.ResponseBuilder {
        val location = StringBuilder(redirectUri).append(
                when {
                    isURLFragmentResponse -> FRAGMENT_DELIMITER
                    redirectUri.contains(QUERY_DELIMITER) -> PARAMETER_DELIMITER
                    else -> QUERY_DELIMITER
                }
        ).append(parameters.asQueryString(state))
            .toString().toURI()

        // The client redirect uses 302 FOUND, while the internal pages above use 303 via seeOther.
        return Response.status(Response.Status.FOUND).location(location)
    }

    companion object : KLogging() {
        const val FRAGMENT_DELIMITER = "#"
        const val QUERY_DELIMITER = "?"
        const val PARAMETER_VALUE_DELIMITER = '='
        const val PARAMETER_DELIMITER = "&"
    }

    /**
     * Redirects to email verification endpoint.
     */
    private fun requireEmailVerificationResponse(request: HttpServletRequest): Response {
        // The verification page receives the auth parameters so the flow can resume afterwards.
        val builder = urlProvider.requestEmailVerificationURL
            .builder()
        builder.copyParams(request.getAuthParameters())
        val url = builder.build()
        return Response.seeOther(url).build()
    }

    /**
     * Only logs. It records a logout when the request has a session, guest included, and leaves
     * clearing the cookie to its callers.
     */
    private fun writeLogoutAudit(request: HttpServletRequest) {
        val session = request.getUserSession(true) ?: return
        val user = session.user
        logger.info(
            LogMarkers.LOGIN_AUDIT,
            "User ${user.login} [${user.uuid}] has been logged out"
        )
    }
}
