/*
 * Runs one sign-in server for the whole class on a temporary data folder and drives its OAuth 2.0
 * endpoints over HTTP: authorization, the code, password and refresh-token grants, token info,
 * user info, the key set and the discovery document. The PER_CLASS lifecycle lets the non-static
 * start and stop act as @BeforeAll and @AfterAll, so all tests share the server, the one client
 * service and the admin id made in start. Every helper reads the lateinit client id, so start must
 * run before any of them.
 */
package jetbrains.jetpass.oauth2.server

import com.fasterxml.jackson.databind.ObjectMapper
import java.math.BigInteger
import java.net.URI
import java.nio.file.Files
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import jetbrains.jetpass.ADMIN_PASSWORD
import jetbrains.jetpass.SignInServer
import jetbrains.jetpass.basic
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.encode
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class Oauth2ResourceTest {
    private val redirect = "http://client.test/callback"
    private val secret = "client-secret"
    private lateinit var server: SignInServer
    private lateinit var client: String
    private lateinit var admin: String
    /**
     * A getter rather than an initializer, because client is only set in start; reading it during
     * construction would throw UninitializedPropertyAccessException.
     */
    private val clientAuth get() = basic(client, secret)
    /**
     * Token parts are base64url without padding, which this decoder accepts because padding is
     * optional for it.
     */
    private val decoder = Base64.getUrlDecoder()

    @BeforeAll
    fun start() {
        server = SignInServer(Files.createTempDirectory("oauth2").toFile())
        // Only the uuid strings leave the transaction, so the tests can use them after it ends;
        // first() throws if the server made no "admin" login.
        legacyTransactional {
            client = XdService.new {
                name = "Client"
                // Inside the builder, a bare secret names the service's own property, so the label
                // is needed to read the test's client secret.
                secret = this@Oauth2ResourceTest.secret
                trusted = true
                redirectURIs = listOf(redirect)
            }.uuid
            admin = XdUser.query(XdUser::login eq "admin").first().uuid
        }
    }

    @AfterAll
    fun stop() = server.close()

    /**
     * Calls the authorization endpoint as admin with basic credentials, for the shared client and
     * its one registered redirect URI, which is URL-encoded because it holds ':' and '/'; the
     * caller appends response type, scope and the rest.
     */
    private fun authorize(query: String) = server.call("/oauth2/auth?client_id=$client&redirect_uri=${encode(redirect)}&$query", authorization = basic("admin", ADMIN_PASSWORD))

    /**
     * Turns a raw query or fragment into a map, decoding each value once, e.g.
     * "code=a%2Fb&state=s1" gives code "a/b" and state "s1"; a pair without '=' gets the whole
     * pair as key and value, and a repeated key keeps its last value.
     */
    private fun parameters(query: String) = query.split('&').associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    /**
     * The extra pairs are added after the base form, so one with an existing key such as scope
     * replaces it.
     */
    private fun passwordGrant(password: String, vararg extra: Pair<String, String>) = server.call("/oauth2/token",
            mapOf("grant_type" to "password", "username" to "admin", "password" to password, "scope" to "default") + extra, clientAuth)

    @Test
    fun `a code from the authorization endpoint with a PKCE challenge is traded once, with its verifier, for a token that token info describes`() {
        // 44 characters, inside the 43 to 128 that RFC 7636 allows; the wrong verifier below has
        // 43, so its refusal comes from the mismatch, not the length.
        val verifier = "verifier-of-the-client-0123456789-0123456789"
        // The S256 challenge: base64url without padding of the SHA-256 digest, 32 bytes giving 43
        // characters.
        val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        // Each call asks for a fresh code and checks the 302 goes to the registered URI with the
        // state echoed back.
        fun code(): String {
            val reply = authorize("response_type=code&scope=default&state=s1&code_challenge=$challenge&code_challenge_method=S256")
            assertEquals(302, reply.status)
            val location = URI(reply.location)
            assertEquals(redirect, location.toString().substringBefore('?'))
            return parameters(location.rawQuery).also { assertEquals("s1", it["state"]) }.getValue("code")
        }
        fun trade(code: String, verifier: String) = server.call("/oauth2/token",
                mapOf("grant_type" to "authorization_code", "code" to code, "redirect_uri" to redirect, "code_verifier" to verifier), clientAuth)

        // The code burned on the wrong verifier is not reused; a new one is fetched below, so the
        // success case doesn't depend on whether a failed trade voids a code.
        val wrong = trade(code(), "another-verifier-0123456789-0123456789-0123")
        assertEquals(400, wrong.status)
        assertEquals("invalid_grant", wrong.json["error"].asText())

        val code = code()
        val token = trade(code, verifier)
        assertEquals(200, token.status)
        assertEquals("Bearer", token.json["token_type"].asText())
        // Trading the same code again is refused, so a code is good for one trade only.
        assertEquals(400, trade(code, verifier).status)

        val info = server.call("/oauth2/token/info", authorization = "Bearer " + token.json["access_token"].asText())
        assertEquals(200, info.status)
        assertEquals(client, info.json["client"].asText())
        assertEquals(admin, info.json["user"].asText())
        // Scope comes back as a JSON array, and toString gives its compact form.
        assertEquals("[\"default\"]", info.json["scope"].toString())
    }

    @Test
    fun `the password grant refuses a wrong password and gives a token for the right one, which user info takes`() {
        val refused = passwordGrant("wrong")
        assertEquals(400, refused.status)
        assertEquals("invalid_grant", refused.json["error"].asText())

        // A wrong client secret gives 401, unlike the wrong user password above, which gives 400
        // with invalid_grant.
        val badClient = server.call("/oauth2/token", mapOf("grant_type" to "password", "username" to "admin", "password" to ADMIN_PASSWORD, "scope" to "default"), basic(client, "wrong"))
        assertEquals(401, badClient.status)

        val token = passwordGrant(ADMIN_PASSWORD)
        assertEquals(200, token.status)
        assertEquals("default", token.json["scope"].asText())
        assertEquals(3600, token.json["expires_in"].asInt())
        // Jackson's get gives null for an absent field, so this asserts no refresh token without
        // access_type=offline.
        assertTrue(token.json["refresh_token"] == null)

        val userInfo = server.call("/oauth2/userinfo", authorization = "Bearer " + token.json["access_token"].asText())
        assertEquals(admin, userInfo.json["sub"].asText())
        // A token of the right dotted shape but bad content is refused with 401.
        assertEquals(401, server.call("/oauth2/userinfo", authorization = "Bearer 1.AAAA.AAAA").status)
    }

    @Test
    fun `the built-in service, which has no secret, gives a token to a form without one, which user info takes`() {
        // No Authorization header at all: the client is named only by client_id in the form.
        val token = server.call("/oauth2/token", mapOf("grant_type" to "password", "username" to "admin", "password" to ADMIN_PASSWORD,
                "scope" to "default", "client_id" to "default"))
        assertEquals(200, token.status)
        val userInfo = server.call("/oauth2/userinfo", authorization = "Bearer " + token.json["access_token"].asText())
        assertEquals(admin, userInfo.json["sub"].asText())
    }

    @Test
    fun `token info answers a tampered or malformed token with 401 and a Bearer challenge`() {
        val token = passwordGrant(ADMIN_PASSWORD).json["access_token"].asText()
        // The first keeps the token's shape but replaces its last four characters; the second has
        // fewer parts.
        for (bad in listOf(token.dropLast(4) + "AAAA", "1.AAAA")) {
            val info = server.call("/oauth2/token/info", authorization = "Bearer $bad")
            assertEquals(401, info.status)
            // The !! makes a missing WWW-Authenticate challenge fail the test with an exception.
            assertTrue(info.challenge!!.startsWith("Bearer"))
        }
    }

    @Test
    fun `a refresh token of an offline grant gives new access tokens to its client only`() {
        // access_type=offline is what makes the reply carry a refresh token; without it the
        // earlier test finds none.
        val refreshToken = passwordGrant(ADMIN_PASSWORD, "access_type" to "offline").json["refresh_token"].asText()
        val refreshed = server.call("/oauth2/token", mapOf("grant_type" to "refresh_token", "refresh_token" to refreshToken), clientAuth)
        assertEquals(200, refreshed.status)
        val info = server.call("/oauth2/token/info", authorization = "Bearer " + refreshed.json["access_token"].asText())
        assertEquals(admin, info.json["user"].asText())

        val unknown = server.call("/oauth2/token", mapOf("grant_type" to "refresh_token", "refresh_token" to "unknown"), clientAuth)
        assertEquals("invalid_grant", unknown.json["error"].asText())
    }

    @Test
    fun `the keys verify the signature of an ID token`() {
        // With response_type=id_token the token comes back in the redirect's fragment, not its
        // query.
        val reply = authorize("response_type=id_token&scope=openid&nonce=n-1")
        val idToken = parameters(URI(reply.location).rawFragment).getValue("id_token")
        // Destructuring needs at least three dot-separated parts; fewer throws
        // IndexOutOfBoundsException.
        val (header, claims, signature) = idToken.split('.')
        val kid = ObjectMapper().readTree(decoder.decode(header))["kid"].asText()

        val key = server.call("/oauth2/keys").json["keys"].first { it["kid"].asText() == kid }
        // n and e are unsigned big-endian bytes; signum 1 keeps a leading 1 bit from making the
        // modulus negative.
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(
                BigInteger(1, decoder.decode(key["n"].asText())), BigInteger(1, decoder.decode(key["e"].asText()))))
        val verifier = Signature.getInstance("SHA256withRSA").apply { initVerify(publicKey) }
        // The signature covers the encoded header and claims joined by a dot, not their decoded
        // JSON.
        verifier.update("$header.$claims".toByteArray())
        assertTrue(verifier.verify(decoder.decode(signature)))

        val json = ObjectMapper().readTree(decoder.decode(claims))
        assertEquals(admin, json["sub"].asText())
        assertEquals(client, json["aud"].asText())
        assertEquals("n-1", json["nonce"].asText())
        assertEquals("admin", json["preferred_username"].asText())
    }

    @Test
    fun `the OpenID Connect discovery document names the endpoints of the resource`() {
        val configuration = server.call("/oauth2/.well-known/openid-configuration").json
        assertEquals(server.url, configuration["issuer"].asText())
        assertEquals("${server.url}/oauth2/auth", configuration["authorization_endpoint"].asText())
        assertEquals("${server.url}/oauth2/token", configuration["token_endpoint"].asText())
        assertEquals("${server.url}/oauth2/keys", configuration["jwks_uri"].asText())
        assertEquals("[\"RS256\"]", configuration["id_token_signing_alg_values_supported"].toString())
    }
}
