/*
 * Models a super user that stands for an external service, storing a service id and an optional
 * URL. Every visible-name variant returns the same text built from those two fields, and
 * `isService` is always true. The companion has two creation paths, and both finish with the
 * super-user init.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.user.PasswordGenerator
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.xdStringProp

@ApiJsDocIgnore
class XdExternalServiceUser(entity: Entity) : XdSuperUser(entity) {

    var serviceId: String? by xdStringProp()

    var serviceUrl: String? by xdStringProp()

    override val isService: Boolean
        get() = true

    override val visibleNameWithLogin: String
        get() = name

    override val visibleNameWithEmail: String
        get() = name

    override val visibleName: String
        get() = name

    /**
     * With `serviceId` "a" and a null URL this yields "External Service User a " with a trailing
     * space. A null `serviceId` prints as "null".
     */
    private val name: String
        get() = "External Service User $serviceId ${serviceUrl ?: ""}"

    companion object : XdNaturalEntityType<XdExternalServiceUser>("ExternalServiceUser", LegacyStoreContainer), XdNaturalWrapper {

        private const val SERVICE_USER_NAME = "service_54b53072540eeeb8f8e9343e71f28176_"

        override fun naturalWrap(entity: Entity) = XdExternalServiceUser(entity)

        /**
         * Only adds the super-user init after the caller's block. Login, full name, password and
         * service fields are left to that block.
         */
        override fun new(init: XdExternalServiceUser.() -> Unit): XdExternalServiceUser {
            return super.new(init).apply {
                XdSuperUser.doInit(this)
            }
        }

        /**
         * `super.new` runs the caller's `init` first, so any service fields, login or full name it
         * sets are overwritten below. Login and full name are both the fixed prefix plus the
         * service id. A password is generated before the super-user init runs.
         */
        fun new(serviceId: String, serviceUrl: String?, init: XdExternalServiceUser.() -> Unit = {}): XdExternalServiceUser {
            return super.new(init).apply {
                this.serviceId = serviceId
                this.serviceUrl = serviceUrl
                login = SERVICE_USER_NAME + serviceId
                fullName = SERVICE_USER_NAME + serviceId
                PasswordGenerator.generateFor(this)
                XdSuperUser.doInit(this)
            }
        }
    }
}
