package jetbrains.jetpass.rest.common.certificates

import java.security.cert.X509Certificate
import javax.servlet.http.HttpServletRequest
import jetbrains.jetpass.auth.module.dnq.authentication.AuthenticationException
import jetbrains.jetpass.dao.dnq.api.JetPassDAOContainer
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserDetails
import jetbrains.jetpass.userManagement.persistence.dnq.XdEmailContact
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

private val EMAIL = Regex("EMAILADDRESS=([^,]+)", RegexOption.IGNORE_CASE)

/**
 * The request has no client certificate to sign in with.
 */
class ClientCertificateUnsuitableRequestException(message: String) : RuntimeException(message)

/**
 * Signs in the user whose verified email the request's client certificate names (in its subject's
 * email address).
 *
 * @throws ClientCertificateUnsuitableRequestException if the request has no client certificate
 * @throws AuthenticationException if the certificate names no user
 */
fun loginWithCertificate(dao: JetPassDAOContainer, request: HttpServletRequest): XdBaseUserDetails {
    @Suppress("UNCHECKED_CAST")
    val certificate = (request.getAttribute("javax.servlet.request.X509Certificate") as Array<X509Certificate>?)?.firstOrNull()
            ?: throw ClientCertificateUnsuitableRequestException("The request has no client certificate")
    val email = EMAIL.find(certificate.subjectX500Principal.toString())?.groupValues?.get(1)?.trim()
            ?: throw AuthenticationException("The client certificate names no email", "certificate.no.email")
    return XdEmailContact.query((XdEmailContact::email eq email) and (XdEmailContact::verified eq true)).asSequence().firstOrNull()?.details
            ?: throw AuthenticationException("No user has the email $email of the client certificate", "certificate.unknown.user")
}
