/*
 * The guest is a singleton user created on first access with a fixed login and visible name.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.singleton.XdSingletonEntityType

/**
 * Who is signed in while no one is.
 */
class XdGuestUser(entity: Entity) : XdBaseUser(entity) {
    companion object : XdSingletonEntityType<XdGuestUser>() {
        val instance: XdGuestUser get() = get()

        /**
         * Runs once, when no guest is stored yet.
         */
        override fun XdGuestUser.initSingleton() {
            login = "guest"
            visibleName = "Guest"
        }
    }
}
