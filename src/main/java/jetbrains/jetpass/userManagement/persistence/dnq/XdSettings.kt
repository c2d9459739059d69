package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLongProp

/**
 * Settings of the sign-in server that its pages show to everyone.
 */
class XdPublicSettings(entity: Entity) : XdEntity(entity) {
    /**
     * Whether users but administrators must verify their email before they are signed in to a
     * service.
     */
    var emailVerificationRequired by xdBooleanProp()

    companion object : XdSingletonEntityType<XdPublicSettings>() {
        val instance: XdPublicSettings get() = get()

        override fun XdPublicSettings.initSingleton() {}
    }
}

/**
 * Lifetimes (in seconds) of access tokens and of sign-in sessions.
 */
class XdInternalSettings(entity: Entity) : XdEntity(entity) {
    var tokenInterval by xdLongProp()
    var sessionInterval by xdIntProp()

    /**
     * The lifetime of a session that the user asked to be remembered.
     */
    var rememberMeInterval by xdIntProp()

    companion object : XdSingletonEntityType<XdInternalSettings>() {
        val instance: XdInternalSettings get() = get()

        override fun XdInternalSettings.initSingleton() {
            tokenInterval = 3600
            sessionInterval = 8 * 3600
            rememberMeInterval = 30 * 24 * 3600
        }
    }
}
