package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChild0_1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdStringProp

class XdUser(entity: Entity) : XdBaseUser(entity) {
    var twoFactorAuthentication by xdChild0_1(XdTwoFactorAuthentication::user)
    var webauthnDevice by xdChild0_1(XdWebauthnDevice::user)
    var avatarUrl by xdStringProp()

    /**
     * A user with a role takes a seat in each service whose licence limits its users.
     */
    override fun addRole(project: XdProject, role: XdRole) {
        XdService.all().asSequence().forEach { it.license(this) }
        super.addRole(project, role)
    }

    companion object : XdUUIDObjectEntityType<XdUser>("AuthUser") {
        fun new(login: String): XdUser = new {
            this.login = login
            visibleName = login
        }
    }
}

/**
 * A one-time password app as the user's second factor of signing in.
 */
class XdTwoFactorAuthentication(entity: Entity) : XdEntity(entity) {
    var user: XdUser by xdParent(XdUser::twoFactorAuthentication)
    var enabled by xdBooleanProp()

    companion object : XdNaturalEntityType<XdTwoFactorAuthentication>()
}

/**
 * A security key as the user's second factor of signing in.
 */
class XdWebauthnDevice(entity: Entity) : XdEntity(entity) {
    var user: XdUser by xdParent(XdUser::webauthnDevice)
    var enabled by xdBooleanProp()

    companion object : XdNaturalEntityType<XdWebauthnDevice>()
}
