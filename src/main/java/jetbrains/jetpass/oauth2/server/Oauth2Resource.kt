/*
 * Serves the OAuth2 and OpenID Connect HTTP endpoints under /oauth2, with each request handled in
 * a transaction. The authorization and token endpoints create a new handler for each call and
 * return whatever that handler builds from the raw servlet request. The token endpoint chooses its
 * handler from the grant_type form field. The key endpoints publish the public key of
 * XdKey.dsaKey, as plain text and as a JSON Web Key Set. The userinfo endpoints read the authority
 * holder from OAuthResourceFilter's security context and look up the matching stored user.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.auth.InvalidTokenException
import com.intellij.hub.auth.openidConnect.JsonWebKeySet

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.BadRequestException
import javax.ws.rs.Consumes
import javax.ws.rs.FormParam
import javax.ws.rs.GET
import javax.ws.rs.NotAuthorizedException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.Response
import javax.ws.rs.core.UriInfo

import jetbrains.jetpass.api.authority.User
import jetbrains.jetpass.oauth2.rest.security.OAuth
import jetbrains.jetpass.oauth2.rest.security.OAuthResourceFilter
import jetbrains.jetpass.rest.common.Transactional
import jetbrains.jetpass.rest.dto.TokenInfoJSON
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdKey

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull

/**
 * Every path below is relative to this prefix, so the token endpoint is /oauth2/token and
 * discovery is /oauth2/.well-known/openid-configuration.
 */
@Path("/oauth2")
@Transactional
public class Oauth2Resource {

    /**
     * Read only by getTarget, whose plain-text body is this app's defaultServiceID.
     */
    val jetPass: JetPassMainApp by SpringUtils.bean<JetPassMainApp>(null, false)

    /**
     * A new AuthHandler is created for every request, and its response may be HTML or JSON because
     * both media types are declared.
     */
    @GET
    @Path("/auth")
    @Produces("text/html;charset=UTF-8", "application/json;charset=UTF-8")
    public fun auth(@Context request: HttpServletRequest): Response = AuthHandler().handle(request)

    @POST
    @Path("/token")
    @Consumes("application/x-www-form-urlencoded")
    @Produces("application/json;charset=UTF-8")
    public fun token(@FormParam("grant_type") grantType: String?,
                     @Context request: HttpServletRequest): Response {
        // A request with no grant_type parameter goes to UnsupportedTokenHandler, so only non-null
        // unknown values become extension grants.
        val handler: TokenHandler = when (grantType) {
            "authorization_code" -> AuthorizationCodeTokenHandler()
            "client_credentials" -> ClientTokenHandler()
            "password" -> ResourceOwnerTokenHandler()
            "refresh_token" -> RefreshTokenHandler()
            // any other grant type is treated as an extension grant
            else -> if (grantType == null) UnsupportedTokenHandler() else ExtensionGrantTokenHandler(grantType)
        }
        // All branches yield a TokenHandler, so the response comes entirely from the chosen
        // handler's handle(request).
        return handler.handle(request)
    }

    @GET
    @Path("/target")
    @Produces("text/plain;charset=UTF-8")
    public fun getTarget(): String = jetPass.defaultServiceID

    /**
     * The body is the key version, a dot, then the base64 public key; for example, version 3 gives
     * "3." followed by the base64 text, split at the first dot.
     */
    @GET
    @Path("/key")
    @Produces("text/plain;charset=UTF-8")
    public fun getKey(): String = "${XdKey.dsaKey.version}.${XdKey.dsaKey.publicKeyB64String}"

    /**
     * The set holds exactly one key, the one returned by getJsonWebPublicKey.
     */
    @GET
    @Path("/keys")
    @Produces("application/json;charset=UTF-8")
    public fun getKeys(): Response = Response.ok(JsonWebKeySet(listOf(getJsonWebPublicKey())).toJsonString()).build()

    @GET
    @Path("/token/info")
    @Produces("application/json;charset=UTF-8")
    public fun getTokenInfo(@Context request: HttpServletRequest): TokenInfoJSON = try {
        request.tokenInfo
    } catch (e: InvalidTokenException) {
        // An invalid token becomes a 401 with a Bearer challenge, keeping the token's error
        // message, instead of escaping as InvalidTokenException.
        throw NotAuthorizedException(e.message, "Bearer")
    }

    /**
     * GET and POST return the same user info, and both require OAuth.
     */
    @GET
    @Path("/userinfo")
    @Produces("application/json;charset=UTF-8")
    @OAuth
    public fun getUserInfoGET(): Response = doGetUserInfo()

    @POST
    @Path("/userinfo")
    @Produces("application/json;charset=UTF-8")
    @OAuth
    public fun getUserInfoPOST(): Response = doGetUserInfo()

    private fun doGetUserInfo(): Response {
        // The double !! turns a missing security context or authority holder into an exception
        // instead of an error response.
        val authorityHolder = (OAuthResourceFilter.securityContext!!).authorityHolder!!
        if (authorityHolder is User) {
            // Looks up the stored user whose uuid equals the holder's id; no match gives 404
            // below.
            val xdUser = XdBaseUser.all().firstOrNull(XdBaseUser::uuid eq authorityHolder.id)
            // A found user's userInfo is serialized to JSON as a 200 body.
            return xdUser?.run { Response.ok(userInfo.toJsonString()).build() }
                    ?: throw NotFoundException("User " + authorityHolder.id + " is not found")
        }
        // Any authority holder that is not a User gets 400.
        throw BadRequestException("The authority holder is not a user")
    }

    /**
     * The configuration is built again on every call from the request's uriInfo and returned as
     * JSON with status 200.
     */
    @GET
    @Path("/.well-known/openid-configuration")
    @Produces("application/json;charset=UTF-8")
    public fun getOpenIDConfiguration(@Context uriInfo: UriInfo): Response =
            Response.ok(getOpenIDConnectConfiguration(uriInfo).toJsonString()).build()
}
