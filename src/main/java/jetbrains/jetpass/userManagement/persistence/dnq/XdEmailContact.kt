/*
 * An email address and its verified flag, owned by one set of sign-in details and deleted with
 * them.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp

class XdEmailContact(entity: Entity) : XdEntity(entity) {
    var details: XdBaseUserDetails by xdParent(XdBaseUserDetails::emailContact)
    var email by xdRequiredStringProp(trimmed = true)
    var verified by xdBooleanProp()

    /**
     * Null when the details belong to a user that is not an XdUser, such as the guest.
     */
    val user: XdUser? get() = details.user as? XdUser

    companion object : XdNaturalEntityType<XdEmailContact>()
}
