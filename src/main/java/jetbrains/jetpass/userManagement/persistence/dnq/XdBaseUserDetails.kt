package jetbrains.jetpass.userManagement.persistence.dnq

import java.security.SecureRandom
import java.util.Base64
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp

/**
 * How a user signs in through one authentication module.
 */
abstract class XdBaseUserDetails(entity: Entity) : XdUUIDObject(entity) {
    var user: XdBaseUser by xdParent(XdBaseUser::details)
    var emailContact by xdChild0_1(XdEmailContact::details)
    private var secret by xdRequiredStringProp()

    override fun constructor() {
        super.constructor()
        renewSecret()
    }

    /**
     * The key of the user's sign-in cookies: known to the server alone, and new when the details
     * change their password, so that older cookies stop working.
     */
    fun generateSecret(): String = secret

    protected fun renewSecret() {
        secret = Base64.getUrlEncoder().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
    }

    /**
     * Sets the email of these details; none removes it.
     */
    fun createOrUpdateEmailContact(email: String?, verified: Boolean) {
        if (email == null) {
            emailContact?.delete()
            return
        }
        (emailContact ?: XdEmailContact.new().also { emailContact = it }).apply {
            this.email = email
            this.verified = verified
        }
    }

    companion object : XdUUIDObjectEntityType<XdBaseUserDetails>()
}
