package jetbrains.jetpass.oauth2.rest.security

import javax.ws.rs.NameBinding

/**
 * A resource or method that serves only requests with a valid access token (see
 * [OAuthResourceFilter]).
 */
@NameBinding
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class OAuth
