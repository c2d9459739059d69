package jetbrains.youtrack.core.persistent.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.user.PasswordGenerator
import jetbrains.youtrack.core.user.userRegistrationHandlers
import kotlinx.dnq.XdNaturalEntityType
import kotlin.math.abs
import kotlin.random.Random

/**
 * A built-in account that the server itself acts as, such as the user that searches or that
 * integrations act for.
 */
abstract class XdSuperUser(entity: Entity) : XdUser(entity) {

    companion object : XdNaturalEntityType<XdSuperUser>("SuperUser", LegacyStoreContainer) {
        /**
         * Sets up a new built-in account: a login and a password nobody knows, until its type
         * gives its own, and what registration gives such accounts.
         */
        fun doInit(user: XdUser) = initBuiltInUser(user)
    }
}

/**
 * An account of the server itself, such as the one that deleted users' content passes to.
 */
open class XdSystemUser(entity: Entity) : XdUser(entity) {

    override val isSystem: Boolean get() = true

    companion object : XdNaturalEntityType<XdSystemUser>("SystemUser", LegacyStoreContainer) {
        fun doInit(user: XdUser) = initBuiltInUser(user)
    }
}

internal fun initBuiltInUser(user: XdUser) {
    if (user.entity.getProperty("login") == null) {
        user.login = "${user.entity.type.lowercase()}_${abs(Random.nextInt())}"
    }
    PasswordGenerator.generateFor(user)
    userRegistrationHandlers.register(user)
}
