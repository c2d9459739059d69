package jetbrains.jetpass.userManagement.persistence.dnq

import java.net.URI
import java.security.MessageDigest
import java.util.Calendar
import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.api.Service
import jetbrains.ring.license.checker.LicenseLimitException
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.size
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdNullableIntProp
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredDateTimeProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import org.joda.time.DateTime

/**
 * An application that signs its users in through the sign-in server (an OAuth 2.0 client). Its
 * licence may limit the users it serves to [userLimit]; those it serves hold a seat in
 * [licensedUsers].
 */
class XdService(entity: Entity) : XdAuthorityHolder(entity), Service {
    var name by xdRequiredStringProp(trimmed = true)
    var applicationName by xdStringProp()
    override var homeUrl by xdStringProp()
    var secret by xdStringProp()
    var trusted by xdBooleanProp()
    private var redirectUrisText by xdBlobStringProp(dbName = "redirectUris")
    val untrustedRedirectUris: XdMutableQuery<XdUntrustedRedirectUri> by xdChildren0_N(XdUntrustedRedirectUri::service)
    var userLimit by xdNullableIntProp()
    val licensedUsers by xdLink0_N(XdBaseUser, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Where the server may send the client's users back to after signing in.
     */
    var redirectURIs: List<String>
        get() = redirectUrisText?.lines()?.filter { it.isNotBlank() } ?: emptyList()
        set(value) {
            redirectUrisText = value.joinToString("\n")
        }

    val allRedirectUris: List<URI> get() = (redirectURIs + listOfNotNull(homeUrl)).map { URI(it) }

    override val redirectUris: List<String> get() = redirectURIs
    override val isTrusted: Boolean get() = trusted

    /** A service without a secret is checked against the empty one. */
    fun isValidSecret(secret: String): Boolean =
            MessageDigest.isEqual((this.secret ?: "").toByteArray(), secret.toByteArray())

    fun matchesRedirectUri(uri: String): Boolean = allRedirectUris.any { it.toString() == uri }

    /**
     * Remembers a redirect URI that a request asked for and the service does not have, with the
     * address that asked and when.
     */
    fun addUntrustedRedirectUri(uri: String, remoteAddr: String?, time: Calendar) {
        val entry = untrustedRedirectUris.asSequence().firstOrNull { it.uri == uri }
                ?: XdUntrustedRedirectUri.new { this.uri = uri }.also { untrustedRedirectUris.add(it) }
        entry.remoteAddress = remoteAddr
        entry.lastUsed = DateTime(time.timeInMillis)
    }

    fun isLicensedFor(user: XdBaseUser): Boolean = userLimit == null || user in licensedUsers

    /**
     * Gives [user] a seat, if the licence limits the users and the user has none yet.
     *
     * @throws LicenseLimitException if no seat is left
     */
    fun license(user: XdBaseUser) {
        val limit = userLimit ?: return
        if (user in licensedUsers) return
        if (licensedUsers.size() >= limit) {
            throw LicenseLimitException("The licence of $name is for $limit users")
        }
        licensedUsers.add(user)
    }

    companion object : XdUUIDObjectEntityType<XdService>()
}

class XdUntrustedRedirectUri(entity: Entity) : XdEntity(entity) {
    var service: XdService by xdParent(XdService::untrustedRedirectUris)
    var uri by xdRequiredStringProp()
    var remoteAddress by xdStringProp()
    var lastUsed by xdRequiredDateTimeProp()

    companion object : XdNaturalEntityType<XdUntrustedRedirectUri>()
}
