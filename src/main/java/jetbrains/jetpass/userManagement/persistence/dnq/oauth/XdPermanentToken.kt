package jetbrains.jetpass.userManagement.persistence.dnq.oauth

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

/**
 * A token that a user made to use from scripts: it does not expire, and acts for the user in its
 * scope.
 */
class XdPermanentToken(entity: Entity) : XdEntity(entity) {
    var secret by xdRequiredStringProp(unique = true)
    var user: XdBaseUser by xdLink1(XdBaseUser, onTargetDelete = OnDeletePolicy.CASCADE)
    val scope by xdLink0_N(XdService, onTargetDelete = OnDeletePolicy.CLEAR)

    companion object : XdNaturalEntityType<XdPermanentToken>() {
        fun find(secret: String): XdPermanentToken? = query(XdPermanentToken::secret eq secret).firstOrNull()
    }
}
